/*
 * Orders CustomDisplayItem objects in one of two fixed ways: by sort priority with display text as
 * the tie-break, or by display text with priority as the tie-break. There are two shared
 * instances, and get maps the type constants 0 and 1 to them, rejecting any other number with
 * IllegalArgumentException.
 */
package edu.torvilio.cse.fireeye.gui.controls;

import java.util.Comparator;

public class DisplayItemComparator implements Comparator<CustomDisplayItem> {

    public static final int PRIORITY_SORT_TYPE = 0;

    public static final int TEXT_SORT_TYPE = 1;

    public static final Comparator<CustomDisplayItem> BY_PRIORITY = new DisplayItemComparator(
            true);

    public static final Comparator<CustomDisplayItem> ALPHABETICAL = new DisplayItemComparator(
            false);

    private final boolean byPriority;

    private DisplayItemComparator(boolean byPriority) {
        this.byPriority = byPriority;
    }

    public static final Comparator<CustomDisplayItem> get(int sortType) {
        if (sortType == PRIORITY_SORT_TYPE) {
            return BY_PRIORITY;
        } else if (sortType == TEXT_SORT_TYPE) {
            return ALPHABETICAL;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public int compare(CustomDisplayItem i1, CustomDisplayItem i2) {
        // The same reference compares as equal without calling either item's getters.
        if (i1 == i2) {
            return 0;
        }

        if (this.byPriority) {

            // Lower priority sorts first, so 2 against 5 gives -3. Plain int subtraction wraps
            // when the values are far apart: Integer.MIN_VALUE against 1 gives a positive result.
            int importanceDiff = i1.getSortPriority() - i2.getSortPriority();

            if (importanceDiff != 0) {
                return importanceDiff;
            } else {
                return compareText(i1.getDisplayText(), i2
                        .getDisplayText());
            }

        } else {
            // Text decides first, and equal texts fall back to the priority difference. Items
            // equal on both compare as 0.
            int alphabeticalDiff = compareText(i1.getDisplayText(), i2
                    .getDisplayText());

            if (alphabeticalDiff != 0) {
                return alphabeticalDiff;
            } else {
                return i1.getSortPriority()
                        - i2.getSortPriority();
            }
        }
    }

    // Compares character by character; null is treated as empty text
    private static int compareText(CharSequence text1, CharSequence text2) {
        if (text1 == null) {
            text1 = "";
        }

        if (text2 == null) {
            text2 = "";
        }

        // Compares UTF-16 code units with no case folding, so 'Z' (90) sorts before 'a' (97), and
        // "b" against "a" gives 1. char values differ by at most 65535, so this subtraction cannot
        // overflow.
        int len = Math.min(text1.length(), text2.length());

        for (int i = 0; i < len; i++) {
            char ch1 = text1.charAt(i);
            char ch2 = text2.charAt(i);

            if (ch1 != ch2) {
                return ch1 - ch2;
            }
        }

        // When one text is a prefix of the other, the shorter sorts first: "ab" against "abc"
        // gives -1.
        return text1.length() - text2.length();
    }

}
