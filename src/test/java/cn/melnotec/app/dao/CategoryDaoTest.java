/*
 * Checks the round trip from CommonDao.addAllCategorys to CategoryDao under Robolectric. Rows with
 * type 1 and an empty pcode are top-level; rows with type 2 name their parent's code in pcode.
 */
package cn.melnotec.app.dao;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.melnotec.app.entiy.Category;
import cn.melnotec.app.traindd.model.CourseLabel;

/** 下载服务存入的分类，筛选界面按一级、二级读出。 */
@RunWith(RobolectricTestRunner.class)
public class CategoryDaoTest {

	/**
	 * Builds a Category from the five fields the DAOs read.
	 */
	private static Category category(String sort, String name, String pcode, String code, String type) {
		Category c = new Category();
		c.setSort(sort);
		c.setName(name);
		c.setPcode(pcode);
		c.setCode(code);
		c.setType(type);
		return c;
	}

	@Test
	public void storedCategoriesAreReadBackByLevelInSortOrder() {
		List<Category> all = new ArrayList<Category>();
		// Inserted with the sort values out of order, so the assertions below pass only if the
		// reads order by sort.
		all.add(category("2", "艺术", "", "20", "1"));
		all.add(category("1", "早教", "", "10", "1"));
		all.add(category("2", "绘画", "20", "202", "2"));
		all.add(category("1", "舞蹈", "20", "201", "2"));
		all.add(category("1", "感统", "10", "101", "2"));
		new CommonDao(RuntimeEnvironment.getApplication()).addAllCategorys(all);

		CategoryDao dao = new CategoryDao(RuntimeEnvironment.getApplication());
		List<CourseLabel> top = dao.getCategories();
		assertEquals(2, top.size());
		assertEquals("早教", top.get(0).getName());
		// A top-level label exposes its own code as its category pcode.
		assertEquals("10", top.get(0).getCategoryPcode());

		// Only children whose pcode is 20 are returned: 感统 under 10 is left out, and 舞蹈 with sort
		// 1 comes before 绘画 with sort 2.
		List<CourseLabel> art = dao.getSubCategories("20");
		assertEquals(2, art.size());
		assertEquals("舞蹈", art.get(0).getName());
		// A child's id is its code.
		assertEquals("201", art.get(0).getId());
		assertEquals("20", art.get(1).getCategoryPcode());
	}
}
