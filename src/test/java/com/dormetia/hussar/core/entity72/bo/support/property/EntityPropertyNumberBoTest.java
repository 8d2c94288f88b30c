/*
 * Checks that a number property made from a PO takes its precision from the PO length, reads
 * stored text as a number, treats "NULL" and empty text as no value, and writes a null value into
 * the instance as 0.0.
 */
package com.dormetia.hussar.core.entity72.bo.support.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dormetia.hussar.core.entity72.bo.support.entity.EntityInstanceBo;
import com.dormetia.hussar.core.entity72.po.EntityPropertyPo;

import org.junit.Test;

public class EntityPropertyNumberBoTest
{
	@Test
	public void numberIsReadAndWrittenWithThePrecisionOfItsPo() throws Exception
	{
		EntityPropertyPo po = new EntityPropertyPo();
		po.setByName("AMOUNT");
		po.setLength(12);
		EntityPropertyNumberBo amount = EntityPropertyPhysicalBo.create(EntityPropertyNumberBo.class, po);
		assertEquals(12, amount.getPrecision());

		EntityInstanceBo instance = new EntityInstanceBo();
		instance.setData("AMOUNT", "12345678.91");
		assertEquals(12345678.91, amount.getValue(instance), 0);
		instance.setData("AMOUNT", "NULL");
		assertNull(amount.getValue(instance));
		instance.setData("AMOUNT", "");
		assertNull(amount.getValue(instance));

		// Both the value setValue returns and the data left in the instance are 0.0 for a null
		// input.
		assertEquals(0.0, amount.setValue(null, instance), 0);
		assertEquals(0.0, instance.getData("AMOUNT"));
	}
}
