/*
 * Supplies SQL filter fragments kept in a properties file under the web application path, cached
 * in a static field and reloaded on every lookup while debug mode is on. getQuerySql reads the
 * "id" entry of a parameter map. A plain id names semicolon-separated conditions in that file. An
 * id containing the fixed marker is split into a form id and a button cell id, and the conditions
 * are read from a database table instead. On both paths each condition goes through replaceKeyWord
 * and then StringTool.replaceKeyWord, and only conditions left with no square brackets are joined
 * with " and ".
 */
package com.dormetia.hussar.core.base72;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

/**
 * 加载全局参数资源文件
 */
public class GlobalSql{

	/**
	 * Null until the first getSql call. loadProperties assigns a fresh Properties before opening
	 * the file, so a failed load leaves an empty set rather than null, and lookups then yield "".
	 */
	private static Properties sql;
	private static Logger log = Logger.getLogger(GlobalSql.class);
	/**
	 * 加载属性文件
	 */
	private static void loadProperties(){
		try{
			sql = new Properties();
			String path = com.dormetia.pms.platform.base.Global.getPath()+"WEB-INF/globalSql.properties";
			File file = new File(path);
			InputStream inStream = new FileInputStream(file) ;
			sql.load(inStream ) ;
			inStream.close();
		} catch (FileNotFoundException e){
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
	}
	/**
	 * 根据参数属性key获取参数的值
	 * @param key 属性名
	 * @return 属性值，未配置时返回空串
	 */
	public static String getSql(String key){
		if(key == null){
			return null;
		}
		// In debug mode the file is read again on each call, so edits show up without a restart.
		if(sql == null || com.dormetia.pms.platform.base.Global.isDebug()){
			loadProperties();
		}
		String value = sql.getProperty(key);
		if (value==null){
			log.error("获取queryParam失败："+key);
		}
		return value==null?"":value;
	}
	/**
	 * 获取queryParam对应的过滤条件，条件中的[占位符]用queryParam中同名键的值替换
	 * @param queryParam
	 * @return queryParam为null时返回null；否则返回以 and 连接的过滤条件
	 */
	public static String getQuerySql(Map<String,Object> queryParam) throws Exception{
		if(queryParam==null){
			return null;
		}
		// The cast throws ClassCastException if "id" holds anything other than a String.
		String id = (String) queryParam.get("id");
		
		String sqlTemp = null;
		
		if (StringTool.isEmpty(id)){
			throw new Exception("未指明的列表过滤条件来源！");
		}
		
		// For example "formA" + marker + "cell7" splits into "formA" and "cell7" for the database
		// path.
		if (id.indexOf("BB549C9D8B404F57CC080B04606A0815") == -1){
			//条件配置在属性文件中，多个条件以分号分隔
			StringBuilder filterSqlStr = new StringBuilder();
			String sql2 = getSql(id);
			String tmpSql="";
			// A missing key gives "", which splits into one empty condition, so the result is "".
			String[] sqlArr = sql2.split(";");
			for(String s:sqlArr){
				tmpSql = s;
				tmpSql = replaceKeyWord(tmpSql, queryParam);
				tmpSql = StringTool.replaceKeyWord(tmpSql);
				//仍含未替换占位符的条件被忽略
				if (tmpSql.indexOf("[")==-1&&tmpSql.indexOf("]")==-1){
					if (filterSqlStr.length()>0){
						filterSqlStr.append(" and ");
					}
					filterSqlStr.append(tmpSql);
				}
			}
			sqlTemp = filterSqlStr.toString();
		}else{
			//按钮调用函数，id由表单id和按钮单元格id组成
			String[] ids = id.split("BB549C9D8B404F57CC080B04606A0815");
			sqlTemp = getQuerySqlByFCQp(ids[0], ids[1], queryParam);
			sqlTemp = replaceKeyWord(sqlTemp, queryParam);
			sqlTemp = StringTool.replaceKeyWord(sqlTemp);
		}
		
		return sqlTemp;
	}
	
	private static String replaceKeyWord(String tmpSql,Map<String,Object> queryParam){
		// Matches a bracketed token with no nested brackets, and the whole token, brackets
		// included, is the map key, e.g. "[ids]". With "[ids]" mapped to {5, "a'b"}, "id in
		// ([ids])" becomes "id in (5,'a''b')".
		Pattern pattern = Pattern.compile("\\[[^\\[\\]]*\\]");
		Matcher mat = pattern.matcher(tmpSql);
		while (mat.find()){
			String subStr = mat.group();
			Object replaceObj = queryParam.get(subStr);
			if(replaceObj!=null){
				String replaceStr = "";
				if (replaceObj instanceof Object[]){
					//数组替换，以逗号分隔（数据库格式，以单引号''框住）
					//适应 111,222,333
					//适应 '111',222,333
					//适应 111,'222',333
					//适应 111,222,'333'
					//适应 '111','222','333'
					Object[] arr = (Object[])replaceObj;
					for (int i=0;i<arr.length;i++){
						replaceStr+=",";
						Object tempObj = arr[i];
						 // Only Integer array items stay unquoted; a Long or Double item is quoted
						 // like text.
						 if (tempObj instanceof Integer){//判断是否是数字
							 replaceStr+=tempObj;
							 continue;//数字类型不需要左右加单引号
						}
						replaceStr+="'";
						replaceStr+=String.valueOf(tempObj).replace("'", "''");
						replaceStr+="'";
					}
					// An empty array leaves replaceStr as "", so the placeholder is replaced by
					// nothing.
					if (!"".equals(replaceStr)){
						replaceStr = replaceStr.substring(1);//去掉开头的一个逗号
					}
				}else if (replaceObj instanceof Number){
					replaceStr = replaceObj.toString();
				}else{
					// A single non-numeric value only has its quotes doubled; surrounding quotes
					// must already be in the configured condition.
					replaceStr = replaceObj.toString().replace("'", "''");
				}
				// Replaces every occurrence of this token. Tokens with no map entry stay in place,
				// so the caller drops that condition.
				tmpSql = tmpSql.replace(subStr, replaceStr);
			}
		}
		return tmpSql;
	}
	
	
	/**
	 * 获取按某个按钮触发的function在参数集合表中配置的queryParam
	 * @param formId
	 * @param buttonCellId
	 * @param queryParam
	 * @return 以 and 连接的过滤条件
	 * @throws Exception 
	 */
	public static String getQuerySqlByFCQp(String formId,String buttonCellId,Map<String, Object> queryParam) throws Exception{
		
		// Quotes in both ids are doubled; a null id becomes the text "null" through
		// String.valueOf.
		String sql = "select paramvalue from [S].JXD7_PM_CELLACTION where actionid = 'F93A3098-DE92-48E1-841A-2193724032FF' and paramid ='55A8F334-A891-FFDD-2914-A81369CC2754' and patternid='"+String.valueOf(formId).replace("'", "''")+"' and cellid = '"+String.valueOf(buttonCellId).replace("'", "''")+"' and eventid ='1'";
		
		RowSet rs = DbOper.executeQuery(sql);
		if (rs.next()){
			String querySql = rs.getString("paramvalue");
			String[] sqlArr = (String[]) StringTool.strToArray(querySql);
			int i=0;
			// With three items, for example, only items 1 and 2 become conditions.
			if (sqlArr.length==1){
				i=0;
			}else{
				i=1;//多于一项时跳过第一项
			}
			StringBuilder filterSqlStr = new StringBuilder();
			for(;i<sqlArr.length;i++){
				String tmpSql = sqlArr[i];
				tmpSql = replaceKeyWord(tmpSql, queryParam);
				tmpSql = StringTool.replaceKeyWord(tmpSql);
				
				if (tmpSql.indexOf("[")==-1&&tmpSql.indexOf("]")==-1){
					if (filterSqlStr.length()>0){
						filterSqlStr.append(" and ");
					}
					filterSqlStr.append(tmpSql);
				}
			}
			return filterSqlStr.toString();
		}
		// Reached only when no row matches, and the message carries the query text.
		throw new Exception("无法获取过滤条件，sql语句为"+sql);
		
	}
	
	/**
	 * Prints the classpath root directory as resolved by the context class loader.
	 */
	public static void main(String[] arg){
		String path = Thread.currentThread().getContextClassLoader().getResource("").getPath();
		System.out.println(path);
	}
	
}
