package com.dratanex.suite.apps.organizer.contacts;

/**
 * One phone number of a contact, as the contacts provider stores it.
 */
public class PhoneNumber {
	private String mNumber;

	public PhoneNumber(String number) {
		mNumber = number;
	}

	public String getNumber() {
		return mNumber;
	}

	@Override
	public String toString() {
		return mNumber;
	}
}
