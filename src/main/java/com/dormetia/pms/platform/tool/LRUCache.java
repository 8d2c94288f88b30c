/*
 * Map kept in access order; after each insertion that pushes the size past maxSize, it drops the
 * least recently read or written entry.
 */
package com.dormetia.pms.platform.tool;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 超过最大条数时移除最久未使用的记录
 */
public class LRUCache<K, V> extends LinkedHashMap<K, V>
{
	private static final long serialVersionUID = 1L;

	private final int maxSize;

	public LRUCache(int maxSize)
	{
		super(16, 0.75f, true);
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
	{
		return size() > maxSize;
	}
}
