package com.lantato.tvc.reportgenerator.impl.adv;

import com.lantato.tvc.reportgenerator.util.Debugger;

import java.io.Serializable;
import java.util.Map;

/**
 * A data group of a table data section: its name and its group spec, in the form the
 * "group.&lt;name&gt;" report settings take (see RGGroupBuilder).
 */
public class Group implements Serializable, Debugger.Debuggable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String spec;

	public void setName(String name) {
		this.name = name;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	/**
	 * The fields are immutable strings, so the copy shares nothing that either group could change.
	 */
	public Group copy() {
		Group g = new Group();
		g.name = name;
		g.spec = spec;
		return g;
	}

	/**
	 * Puts this group into the spec map under "group." + name; a group without a name or spec
	 * adds nothing.
	 */
	public void build(Map<String, String> m) {
		if (name != null && spec != null) {
			// A later group of the same name replaces the spec of an earlier one in the map.
			m.put("group." + name, spec);
		}
	}

	public void debug(Debugger dbg) {
		dbg.add("name", name);
		dbg.add("spec", spec);
	}
}
