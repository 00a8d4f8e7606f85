/*
 * A string map that keeps one reserved "nonce" entry apart from free-form extra entries. Every Map
 * method delegates to the inner HashMap, so size, keySet and the other views never include the
 * nonce. The JSON constructors split a flat object into the nonce field and the extras, and
 * toJsonString merges them back into one object.
 */
package com.selsavik.inapppurchase;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class is used to define a developer payload. Such a payload containes a nonce (number used once)
 * and additional optional payloads to be comfortable to retrieve by anyone who wants to have the
 * intention to use an own developer payload class
 *
 */
public class DeveloperPayload implements Map<String, String> {

	/**
	 * Reserved key. Both put and putAll reject it, so a nonce enters only through setNonce or the
	 * JSON constructors.
	 */
	private final static String KEY_NONCE = "nonce";

	final private HashMap<String, String> extraData = new HashMap<String, String>();
	private String nonce;

	public DeveloperPayload() {
	}

	protected DeveloperPayload(String json) throws JSONException {
		this(new JSONObject(json));
	}

	protected DeveloperPayload(JSONObject json) throws JSONException {
		this();

		for (Iterator<?> k = json.keys(); k.hasNext();) {
			String key = (String) k.next();
			// A JSONException thrown while reading a value propagates, so no payload is built from
			// malformed input.
			String value = json.getString(key);

			if (KEY_NONCE.equals(key)) {
				if (nonce != null) {
					throw new IllegalArgumentException(
							"It seems you have multiple nonce definitions in your json. Old nonce (already set):\""
									+ nonce + "\". New nonce:\"" + value
									+ "\"");
				}
				nonce = value;
			} else {
				// The nonce key is handled in the branch above, so this put never hits the
				// reserved-key check.
				put(key, value);
			}
		}
	}

	protected void setNonce(final String nonce) {
		this.nonce = nonce;
	}

	protected String getNonce() {
		return nonce;
	}

	/**
	 * @return returns if nonce is set
	 */
	protected boolean isNonceSet() {
		// Only null counts as unset; an empty string is still written out as a nonce.
		return nonce != null ? true : false;
	}

	public String put(String key, String value) {
		// A null key fails here with a NullPointerException before the map is reached.
		if (key.equals(KEY_NONCE)) {
			throw new IllegalArgumentException(
					"The key \""
							+ key
							+ "\" is reserved for storing the nonce. "
							+ "Choose another key. If you want to store a nonce use the method setNonce(String)");
		}
		return extraData.put(key, value);
	}

	public String get(Object key) {
		return extraData.get(key);
	}

	public void clear() {
		extraData.clear();
	}

	public boolean containsKey(Object key) {
		return extraData.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return extraData.containsValue(value);
	}

	public Set<java.util.Map.Entry<String, String>> entrySet() {
		return extraData.entrySet();
	}

	public boolean isEmpty() {
		return extraData.isEmpty();
	}

	public Set<String> keySet() {
		return extraData.keySet();
	}

	public void putAll(Map<? extends String, ? extends String> arg0) {
		// The whole map is rejected before any entry is copied, so a failed call leaves the
		// payload unchanged.
		if (arg0.containsKey(KEY_NONCE)) {
			throw new IllegalArgumentException(
					"The key \""
							+ KEY_NONCE
							+ "\" is reserved for storing the nonce. "
							+ "Choose another key. If you want to store a nonce use the method setNonce(String)");
		}
		extraData.putAll(arg0);
	}

	public String remove(Object key) {
		return extraData.remove(key);
	}

	public int size() {
		return extraData.size();
	}

	public Collection<String> values() {
		return extraData.values();
	}

	/**
	 * @return returns this developer payload as string in json
	 * @throws JSONException
	 */
	protected String toJsonString() throws JSONException {
		// For extras {"user":"a"} and nonce "n1", the result holds both keys; with no nonce set,
		// the "nonce" key is absent.
		final JSONObject o = new JSONObject(this.extraData);
		if (isNonceSet())
			o.put(KEY_NONCE, nonce);
		return o.toString();
	}

}
