/*
 * Resource cell that adds a service location, stored as one extra form-feed-separated field after
 * the superclass fields in save and load.
 */
package zenvizo.superviser;

import zenvizo.util.StringParser;

public class WebCell extends ResourceCell {
	final static long serialVersionUID = 4855671699840786277L;
	String serviceLocation;

	public String getServiceLocation() {
		return serviceLocation;
	}

	/**
	 * @param n the service location to set
	 */
	public void setServiceLocation(String n) {
		serviceLocation = n;
	}

	public String save() {
		StringBuffer sb = new StringBuffer(super.save());
		// A null location is written as an empty token, so the field count stays fixed.
		sb.append("\f").append(serviceLocation != null ? serviceLocation : "");
		return sb.toString();
	}

	public void load(String str) {
		super.load(str);
		StringParser sp = new StringParser(str, "\f");
		// skip the tokens read by the superclass
		for (int i = 0; i < NB_FIELDS; i++) {
			sp.nextToken();
		}
		String s;
		// Only the first token after the superclass fields is read, as the service location; any
		// further tokens are ignored.
		for (int i = 0; sp.hasMoreTokens();i++) {
			s = sp.nextToken();
			switch (i) {
			  case 0: setServiceLocation(s);
			}
		}
	}

	public String display() {
		StringBuffer sb = new StringBuffer(super.display());
		sb.append(" serviceLocation=").append(serviceLocation != null ? serviceLocation : "");
		return sb.toString();
	}

	public String toString() {
		// Drops the 8-character "service/" prefix for display, e.g. "service/orders" becomes
		// "orders".
		if (name.startsWith("service/")) {
			return name.substring(8);
		}
		return name;
	}

	/**
	 * Compare object
	 */
	public boolean isEqual(WebCell wc) {
		if (! super.isEqual(wc)) {
			return false;
		}
		if (! isEqual(serviceLocation, wc.serviceLocation)) {
			return false;
		}
		return true;
	}

}
