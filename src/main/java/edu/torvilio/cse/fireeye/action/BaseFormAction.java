/*
 * Gives every form action one FireEyeServiceDelegate, held in a static field created when the
 * class loads and shared by all instances.
 */
package edu.torvilio.cse.fireeye.action;

import edu.torvilio.cse.fireeye.service.FireEyeServiceDelegate;

public class BaseFormAction {
	
	public static FireEyeServiceDelegate delegate = new FireEyeServiceDelegate();
	
	public BaseFormAction(){		
	}

	public FireEyeServiceDelegate getBusinessDelegate() {
		return delegate;
	}
	
	

}
