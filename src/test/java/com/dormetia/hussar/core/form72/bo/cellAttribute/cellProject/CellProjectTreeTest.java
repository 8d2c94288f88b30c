/*
 * Exercises a tree cell attribute against a small department, staff and project schema in the
 * shared memory database. Setup registers tables with name templates and icons, two apps over the
 * department table with filters, orderings and a data limit, links to the child tables, and two
 * cell attributes. Each test walks the tree through getRootNodeArray and getChildNodeArray. A row
 * whose app has two links expands first into one group node per link, a row with one link straight
 * into its child rows.
 */
package com.dormetia.hussar.core.form72.bo.cellAttribute.cellProject;

import static org.junit.Assert.assertEquals;

import com.dormetia.TestServer;
import com.dormetia.hussar.core.form72.bo.cellData.TreeNodeBo;
import com.dormetia.hussar.core.form72.service.support.CellAttributeServices;
import com.dormetia.pms.platform.data.DbOper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class CellProjectTreeTest
{
	@BeforeClass
	public static void rows() throws Exception
	{
		TestServer.start(null);
		// Department d3 has owner x, which limit L1 (T.OWNER <> 'x') removes only from APP_DEPT;
		// APP_DEPT orders by ORD ascending, APP_DEPT2 by OWNER then ORD, both descending.
		DbOper.executeNonQuery(Arrays.asList(
				"create table if not exists PT_DEPT (ID varchar(10), CODE varchar(10), NAME varchar(20), OWNER varchar(10), ORD int)",
				"create table if not exists PT_STAFF (ID varchar(10), DEPT_ID varchar(10), NAME varchar(20))",
				"create table if not exists PT_PROJ (ID varchar(10), DEPT_ID varchar(10), TITLE varchar(20))",
				"insert into PT_DEPT values ('d1', 'A', '财务', 'u', 2), ('d2', 'B', '销售', 'u', 1), ('d3', 'C', '秘书', 'x', 3)",
				"insert into PT_STAFF values ('s2', 'd1', '李四'), ('s1', 'd1', '张三'), ('s3', 'd2', '王五')",
				"insert into PT_PROJ values ('p1', 'd1', '年报')",
				"insert into JXD7_PM_TABLE values ('T_DEPT', 'PT_DEPT', null, 'ID', '[CODE]-[NAME]', 'dept.png'),"
						+ " ('T_STAFF', 'PT_STAFF', null, 'ID', 'NAME', 'staff.png'), ('T_PROJ', 'PT_PROJ', null, 'ID', '[TITLE]', null)",
				"insert into JXD7_XT_LIMIT values ('L1', 'T.OWNER <> ''x''')",
				"insert into JXD7_PM_APP values ('APP_DEPT', '部门', 'T_DEPT', null, null, null, 'T.ORD < 10', '[[\"T.ORD\",\"asc\"]]', '[\"L1\"]'),"
						+ " ('APP_DEPT2', '部门员工', 'T_DEPT', null, null, null, null, '[[\"T.OWNER\",\"desc\"],[\"T.ORD\",\"desc\"]]', null)",
				"insert into JXD7_PM_APPLINK values ('LK1', 'APP_DEPT', '员工', 'T_DEPT', 'T_STAFF', 'DEPT_ID'),"
						+ " ('LK2', 'APP_DEPT', '项目', 'T_DEPT', 'T_PROJ', 'DEPT_ID'), ('LK3', 'APP_DEPT2', '员工', 'T_DEPT', 'T_STAFF', 'DEPT_ID')",
				"insert into JXD7_PM_CELLATTRIBUTE values ('ATTR_DEPT', 'tree', 'APP_DEPT'), ('ATTR_DEPT2', 'tree', 'APP_DEPT2')"));
	}

	private static List<String> names(List<TreeNodeBo> nodes)
	{
		List<String> names = new ArrayList<String>();
		for (TreeNodeBo node : nodes)
		{
			names.add(node.getName());
		}
		return names;
	}

	/**
	 * Passes a node's own identifiers back to getChildNodeArray, the same way a client asks for
	 * that node's children.
	 */
	private static ArrayList<TreeNodeBo> expand(CellProjectTree tree, TreeNodeBo node) throws Exception
	{
		return tree.getChildNodeArray(node.getTableId(), node.getLinkId(), node.getSheetId(), node.getIsGroup(),
				node.getGId(), node.getGuid());
	}

	@Test
	public void rowWithTwoLinksExpandsToOneGroupPerLink() throws Exception
	{
		CellProjectTree tree = (CellProjectTree) CellAttributeServices.getFormCellAttribute("ATTR_DEPT");
		ArrayList<TreeNodeBo> roots = tree.getRootNodeArray();
		// d3 被数据权限隐藏；按 ORD 升序；名称中的[字段]被替换
		assertEquals(Arrays.asList("B-销售", "A-财务"), names(roots));
		assertEquals("dept.png", roots.get(1).getPicPath());

		ArrayList<TreeNodeBo> groups = expand(tree, roots.get(1));
		assertEquals(Arrays.asList("员工", "项目"), names(groups));
		// Group nodes carry isGroup "1" and point to the row they expand as parent.
		assertEquals("1", groups.get(0).getIsGroup());
		assertEquals(roots.get(1).getGuid(), groups.get(0).getParentNodeGuid());

		ArrayList<TreeNodeBo> staff = expand(tree, groups.get(0));
		// Staff were inserted s2 then s1 but come back 张三 (s1) first, so the result does not
		// follow insertion order.
		assertEquals(Arrays.asList("张三", "李四"), names(staff));
		assertEquals(groups.get(0).getGuid(), staff.get(0).getParentNodeGuid());
		// The staff table has no links, so a staff row expands to nothing.
		assertEquals(0, expand(tree, staff.get(0)).size());
	}

	@Test
	public void rowWithOneLinkExpandsToItsRows() throws Exception
	{
		CellProjectTree tree = (CellProjectTree) CellAttributeServices.getFormCellAttribute("ATTR_DEPT2");
		ArrayList<TreeNodeBo> roots = tree.getRootNodeArray();
		// 多个排序字段按顺序生效
		assertEquals(Arrays.asList("C-秘书", "A-财务", "B-销售"), names(roots));
		// With a single link the row node carries that link id, LK3, and expands to staff without
		// a group level.
		assertEquals("LK3", roots.get(1).getLinkId());
		assertEquals(Arrays.asList("张三", "李四"), names(expand(tree, roots.get(1))));
	}
}
