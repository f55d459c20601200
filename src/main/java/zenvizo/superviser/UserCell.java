package zenvizo.superviser;

/**
 * Adds no fields. Every instance shows as the fixed label USER, whatever its name.
 */
public class UserCell extends ResourceCell {
	final static long serialVersionUID = -6183184326923337223L;

	/**
	 * @return the fixed label "USER"
	 */
	public String toString() {
		return "USER";
	}

}
