package com.gallador.rgb.data;

/**
 * The last notified state of one lamp, kept in LeService.ledinfo by lamp id. Mode: 1 colour,
 * 2 white, 3 on, 4 off, 5 scene.
 */
public class Led_info {
	/** marker, R, G, B as notified */
	byte[] rgb;
	int mode;
	byte w;
	byte scene;
	int r;
	boolean change = false;

	public void setRgb(byte[] rgb) {
		this.rgb = rgb;
	}

	public byte[] getRgb() {
		return rgb;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setW(byte w) {
		this.w = w;
	}

	public byte getW() {
		return w;
	}

	public void setScene(byte scene) {
		this.scene = scene;
	}

	public byte getScene() {
		return scene;
	}

	public void setR(int r) {
		this.r = r;
	}

	public void setChange(boolean change) {
		this.change = change;
	}
}
