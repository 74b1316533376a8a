// Stand-in for the ENOVIA Java API class matrix.util.SelectList (part of the in-process stand-in for the ENOVIA server).
package matrix.util;

/** A list of select statements. */
public class SelectList extends StringList {

	private static final long serialVersionUID = 1L;

	public SelectList(int initialCapacity) {
		super(initialCapacity);
	}

	/** Adds the select of the value of the named attribute. */
	public void addAttribute(String name) {
		add("attribute[" + name + "]");
	}
}
