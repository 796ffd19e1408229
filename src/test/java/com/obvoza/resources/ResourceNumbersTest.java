package com.obvoza.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numbers aapt gives each resource equal the fixed numbers of the constant classes. */
@RunWith(RobolectricTestRunner.class)
public class ResourceNumbersTest {

	@Test
	public void generatedNumbersEqualConstantClasses() throws Exception {
		Object[][] pairs = { { Layouts.class, "layout" }, { AnimRes.class, "anim" }, { Dimens.class, "dimen" },
				{ Style.class, "style" }, { Integers.class, "integer" }, { ColorRes.class, "color" }, { Ids.class, "id" },
				{ Menus.class, "menu" } };
		int compared = 0;
		for (Object[] pair : pairs) {
			for (Field fixed : ((Class<?>) pair[0]).getFields()) {
				Field generated;
				try {
					generated = Class.forName(R.class.getName() + "$" + pair[1]).getField(fixed.getName());
				} catch (ReflectiveOperationException absent) {
					continue;
				}
				assertEquals(fixed.getName(), fixed.getInt(null), generated.getInt(null));
				assertEquals(fixed.getName(),
						RuntimeEnvironment.getApplication().getResources().getResourceEntryName(fixed.getInt(null)).replace('.', '_'));
				compared++;
			}
		}
		assertTrue(compared > 600);
	}
}
