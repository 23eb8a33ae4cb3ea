package com.google.android.gms.maps.model;

/**
 * Stand-in for a marker on the map renderer: it keeps what its options gave it, and a drag moves
 * its position.
 */
public final class Marker {
	private LatLng position;
	private final String title;
	private final String snippet;
	private final boolean draggable;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		draggable = options.draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public boolean isDraggable() {
		return draggable;
	}
}
