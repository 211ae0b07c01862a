package com.seltetor.sdk;

/**
 * What a successful backend call hands its callback: the parsed model.
 */
public class ModelResult {
	private final Object obj;

	public ModelResult(Object obj) {
		this.obj = obj;
	}

	public Object getObj() {
		return obj;
	}
}
