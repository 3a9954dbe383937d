/*
 * Holds a parsed courier tracking reply: a reason text plus a result whose list holds remark and
 * datetime maps; both fields start non-null.
 */
package com.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 快递查询结果实体
 */
public class ListLogistics {
	/** 查询结果说明，成功时含"成功" */
	public String reason;
	/** 查询结果 */
	public Result result = new Result();

	public static class Result {
		/** 物流记录，每条含remark（说明）、datetime（时间），按时间先后排列 */
		public List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	}
}
