package com.brarorio.brarorio.payment;

/**
 * Holds an immutable triple of people, drawId and name. All three are set only in the constructor,
 * and there are no setters.
 */
public class DeskType {

	private int people;
	private int drawId;
	private String name;

	public DeskType(int people, int drawId, String name) {
		this.people = people;
		this.drawId = drawId;
		this.name = name;
	}

	public int getPeople() {
		return people;
	}

	public int getDrawId() {
		return drawId;
	}

	public String getName() {
		return name;
	}
}
