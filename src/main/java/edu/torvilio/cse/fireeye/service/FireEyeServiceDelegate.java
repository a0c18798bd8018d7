package edu.torvilio.cse.fireeye.service;

/**
 * The business delegate the form actions share (BaseFormAction.delegate). No action calls a
 * service through it yet, so it has no members.
 */
public class FireEyeServiceDelegate {
}
