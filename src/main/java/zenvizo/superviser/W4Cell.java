/*
 * JavaCell variant whose toString returns its name unchanged.
 */
package zenvizo.superviser;

public class W4Cell extends JavaCell {
	final static long serialVersionUID = 1884108455190058300L;

	public String toString() {
		return name;
	}

}
