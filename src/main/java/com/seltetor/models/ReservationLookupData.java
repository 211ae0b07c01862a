/*
 * Pairs the confirmation number and last name that identify a reservation. Utils fills it from
 * preferences, with null for any key not stored.
 */
package com.seltetor.models;

public class ReservationLookupData {
	private final String confirmationNumber;
	private final String lastName;

	public ReservationLookupData(String confirmationNumber, String lastName) {
		this.confirmationNumber = confirmationNumber;
		this.lastName = lastName;
	}

	public String getConfirmationNumber() {
		return confirmationNumber;
	}

	public String getLastName() {
		return lastName;
	}
}
