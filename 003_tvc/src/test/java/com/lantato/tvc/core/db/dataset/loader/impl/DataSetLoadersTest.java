/*
 * Checks the set loaders of this package using inputs from rows(), an anonymous DataLoader that
 * puts one row per object id, in the order given, into a new flat table of the context it is
 * called with. Results are compared as the id arrays that DataLoaderImpl.getObjectIds returns.
 * Tests that need database objects first add their own types, policies, relationships, filters and
 * objects with MQLUtils.mql under TxContextRunner. The expansion tests share expand(), which sets
 * one input row, filter mode, a role as filter owner and one filter name.
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.db.filter.Filters;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.structure.CompositeStructureBean;
import com.lantato.tvc.core.structure.DefaultStructureBeanNode;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableBeanProxy;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Data set loaders combining the rows of their inputs, a data set inquiry configured in place, and an
 * expansion through a role's filter or the user's own.
 */
@RunWith(TxContextRunner.class)
public class DataSetLoadersTest {

	/**
	 * Each test instance has its own context; it is passed to every load call and creates the flat
	 * table and structure beans.
	 */
	private final DataLoaderContext ctx = new DataLoaderContextImpl();

	@Test
	public void unionKeepsEveryRowAndRemoveDuplicatesDropsRepeats() throws Exception {
		Union union = new Union();
		union.setInput(rows("a", "b"));
		union.setInput(rows("b", "c"));
		// Union keeps all rows of both inputs, so two plus two gives 4, with "b" counted twice.
		assertEquals(4, union.load(ctx).getTableDataCount());

		RemoveDuplicates unique = new RemoveDuplicates();
		unique.setInput(union);
		TableBean<?> t = unique.load(ctx);
		// Over the union's a, b, b, c the second "b" is dropped, leaving 3 rows in first-seen
		// order.
		assertEquals(3, t.getTableDataCount());
		assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(DataLoaderImpl.getObjectIds(t)));
	}

	@Test
	public void intersectionKeepsIdsFoundInEveryInput() throws Exception {
		Intersection both = new Intersection();
		both.setInput(rows("a", "b", "c"));
		both.setInput(rows("d", "c", "b"));
		// Only b and c occur in both inputs, and they come out in the first input's order rather
		// than the second's c, b.
		assertEquals(Arrays.asList("b", "c"), Arrays.asList(DataLoaderImpl.getObjectIds(both.load(ctx))));
	}

	/**
	 * r -> (c1 -> g), c2 becomes the roots c1 -> g and c2; the input is left as it was.
	 */
	@Test
	public void removeRootsLiftsChildrenWithTheirSubStructure() throws Exception {
		// The structure bean is also a TableBeanProxy, which each hand-made node gets in its
		// constructor; the third constructor argument is the object id read back below.
		final CompositeStructureBean s = ctx.newStructureBean();
		TableBeanProxy proxy = (TableBeanProxy) s;
		StructureBeanNode root = s.addRoot(null, "r");
		StructureBeanNode c1 = new DefaultStructureBeanNode(1, "r1", "c1", true, proxy);
		root.addChild(c1);
		c1.addChild(new DefaultStructureBeanNode(2, "r2", "g", true, proxy));
		root.addChild(new DefaultStructureBeanNode(3, "r3", "c2", true, proxy));

		RemoveRoots removeRoots = new RemoveRoots();
		// The input hands back the very bean s, so checking root afterwards shows whether
		// RemoveRoots changed its input.
		removeRoots.setInput(new DataLoader() {
			public TableBean<?> load(DataLoaderContext c) {
				return s;
			}
		});
		CompositeStructureBean ret = (CompositeStructureBean) removeRoots.load(ctx);

		List<String> roots = new ArrayList<String>();
		for (Iterator<StructureBeanNode> i = ret.getRootNodes(); i.hasNext();) {
			roots.add(i.next().getObjectId());
		}
		// The former children become roots in their child order.
		assertEquals(Arrays.asList("c1", "c2"), roots);
		assertEquals("g", ret.getRootNodeAt(0).getChildAt(0).getObjectId());
		// r still has both children, so the result was built without detaching them from the
		// input.
		assertEquals(2, root.getChildCount());
	}

	@Test
	public void inquiryConfiguredInPlaceLoadsTheIdsItsCodePrints() throws Exception {
		MQLUtils.mql("add type \"Inquiry Part\"");
		MQLUtils.mql("add policy \"Inquiry Policy\" type \"Inquiry Part\" state Preliminary");
		String id = MQLUtils.mql("add bus \"Inquiry Part\" Nut A policy \"Inquiry Policy\" select id dump");

		Inquiry inquiry = new Inquiry();
		// The MQL print yields one id; split on "," that is one piece, which the ${OID} format
		// reads as the object id of the row.
		inquiry.setCode("print bus \"Inquiry Part\" Nut A select id dump");
		inquiry.setSplitBy(",");
		inquiry.setFormat("${OID}");

		assertEquals(Arrays.asList(id), Arrays.asList(DataLoaderImpl.getObjectIds(inquiry.load(ctx))));
	}

	/**
	 * Expansions with the filters of a role's workspace give only the links and objects they pass; another
	 * role's filter of the same name stays its own, also after a failed action's transaction was aborted.
	 */
	@Test
	public void expandWithARolesFilterGivesTheLinksItPasses() throws Exception {
		// Each "set workspace user" makes the filters added after it belong to that role, so both
		// roles get a filter named Wheels with different where clauses and only Filter Reviewer
		// gets Seats; the workspace is set back to the current user for the commands that follow.
		MQLUtils.mql("add type \"Filter Part\";\nadd policy \"Filter Policy\" type \"Filter Part\" state Preliminary;\n"
				+ "add relationship \"Filter EBOM\" from type \"Filter Part\" to type \"Filter Part\";\nadd role \"Filter Reviewer\";\n"
				+ "set workspace user \"Filter Reviewer\";\n"
				+ "add filter Wheels notactive appliesto relationship from type \"Filter EBOM\" where \"to.name == Wheel\";\n"
				+ "add filter Seats notactive appliesto businessobject type \"Filter Part\" name Seat;\n"
				+ "add role \"Filter Writer\";\nset workspace user \"Filter Writer\";\n"
				+ "add filter Wheels notactive appliesto relationship from type \"Filter EBOM\" where \"to.name == Seat\";\n"
				+ "set workspace user \"" + TxManager.getCurrentUser() + "\";\n");
		final String car = MQLUtils.mql("add bus \"Filter Part\" Car A policy \"Filter Policy\" select id dump");
		String wheel = MQLUtils.mql("add bus \"Filter Part\" Wheel A policy \"Filter Policy\" select id dump");
		String seat = MQLUtils.mql("add bus \"Filter Part\" Seat A policy \"Filter Policy\" select id dump");
		MQLUtils.mql("connect bus " + car + " relationship \"Filter EBOM\" to " + wheel + ";\n"
				+ "connect bus " + car + " relationship \"Filter EBOM\" to " + seat + ";\n");
		// The privileged action starts an update transaction and expands with a filter no
		// workspace has, so the expand fails, its transaction is aborted and a TxException comes
		// out; fail is reached only if the expand succeeds.
		try {
			TxManager.doPrivileged(new TxAction<String>() {
				public String run() throws Exception {
					TxManager.getLocalTxContext().start(true);
					return MQLUtils.mql("expand bus " + car + " filter NoSuchFilter");
				}
			});
			fail("a filter the workspace lacks");
		} catch (TxException e) {
			// the action's transaction was aborted
		}

		// Each result starts with the input row car; Reviewer's Wheels passes only the link to
		// Wheel, Writer's Wheels only the link to Seat, and Seats only the object named Seat.
		assertEquals(Arrays.asList(car, wheel), expand(car, "Filter Reviewer", "Wheels"));
		assertEquals(Arrays.asList(car, seat), expand(car, "Filter Writer", "Wheels"));
		assertEquals(Arrays.asList(car, seat), expand(car, "Filter Reviewer", "Seats"));
	}

	/**
	 * Without a role, a filter is the user's own filter of that name; the expansion with its name
	 * gives only the links it passes.
	 */
	@Test
	public void expandWithTheUsersOwnFilterGivesTheLinksItPasses() throws Exception {
		MQLUtils.mql("add type \"Own Part\";\nadd policy \"Own Policy\" type \"Own Part\" state Preliminary;\n"
				+ "add relationship \"Own EBOM\" from type \"Own Part\" to type \"Own Part\";\n"
				+ "add filter Bolts notactive appliesto relationship from type \"Own EBOM\" where \"to.name == Bolt\";\n");
		String frame = MQLUtils.mql("add bus \"Own Part\" Frame A policy \"Own Policy\" select id dump");
		String bolt = MQLUtils.mql("add bus \"Own Part\" Bolt A policy \"Own Policy\" select id dump");
		String nut = MQLUtils.mql("add bus \"Own Part\" Nut A policy \"Own Policy\" select id dump");
		MQLUtils.mql("connect bus " + frame + " relationship \"Own EBOM\" to " + bolt + ";\n"
				+ "connect bus " + frame + " relationship \"Own EBOM\" to " + nut + ";\n");
		// The statement is built and run once with translateFiltersToMQL false and once with it
		// true; both runs must show the Bolt link but not the Nut link, and rows is the failure
		// message so the output shows.
		for (boolean translateFiltersToMQL : new boolean[] { false, true }) {
			String rows = MQLUtils.mql(Filters.getFilters(null, "Bolts").getExpandStatement(frame, 1, null, null, translateFiltersToMQL, '|'));
			assertTrue(rows, rows.contains(bolt) && !rows.contains(nut));
		}
	}

	/**
	 * Expands the single row objectId with the named filter of the role's workspace and returns
	 * the ids of the result, the input row included.
	 */
	private List<String> expand(String objectId, String role, String filter) throws Exception {
		Expand expand = new Expand();
		expand.setInput(rows(objectId));
		expand.setExpandMode("filter");
		expand.setFilterOwner(role);
		expand.addFilter(filter);
		return Arrays.asList(DataLoaderImpl.getObjectIds(expand.load(ctx)));
	}

	/**
	 * Builds a new flat table on each load call, one row per id in the given order.
	 */
	private static DataLoader rows(final String... objectIds) {
		return new DataLoader() {
			public TableBean<?> load(DataLoaderContext c) {
				FlatTableBean t = c.newFlatTableBean();
				for (String id : objectIds) {
					t.addTableData(null, id);
				}
				return t;
			}
		};
	}
}
