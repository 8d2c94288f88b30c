/*
 * Tree data source for a form cell. The constructor takes the project id from the cell attribute
 * record and loads the application row through the DAO. It copies that row's columns into
 * topTable, then loads the application's links and link tables. Root and child node requests pass
 * this state on to the DAO. If the project id is empty or no application row is found, the
 * constructor returns early and topTable, links and tables stay null. The inner Table holds one
 * table's settings and derives its name fields, ORDER BY text and permission filter.
 */
package com.dormetia.hussar.core.form72.bo.cellAttribute.cellProject;

import com.google.gson.annotations.Expose;
import com.dormetia.hussar.core.base72.Factory;
import com.dormetia.hussar.core.form72.bo.cellAttribute.IFormCellProjectBo;
import com.dormetia.hussar.core.form72.bo.cellData.TreeNodeBo;
import com.dormetia.hussar.core.form72.dao.CellProjectDao;
import com.dormetia.hussar.core.form72.po.FormCellAttributePo;
import com.dormetia.hussar.core.utils.HussarString;
import com.dormetia.pms.platform.Limit.service.Limit;
import com.dormetia.pms.platform.tool.StringTool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class CellProjectTree implements IFormCellProjectBo {

	/**
	 * Set once when the class loads; if the factory fails, the stack trace is printed and dao
	 * stays null.
	 */
	protected static CellProjectDao dao;
	static{
		try {
			dao = Factory.getDao(CellProjectDao.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only appId and appName carry Expose, so a Gson instance set to exclude fields without the
	 * annotation writes and reads just these two.
	 */
	@Expose(serialize=true,deserialize=true)
	private String appId;
	@Expose(serialize=true,deserialize=true)
	private String appName;
	private ArrayList<HashMap<String,String>> tables;
	private ArrayList<HashMap<String,String>> links;
	private Table topTable;
	
	public class Table{
		private String tableId;
		private String tableName;
		private String dataSourceName;
		private String dataUserName;
		private String keyColumn;
		private String nameColumn;
		private String attColumn;
		private String attTable;
		private String filter;
		private String orderBy;
		private int moduleId;
		private String picPath;
		private String [] arrLimitId;
		private String filterOfLimit;
	
		public String getAttColumn(){
			return attColumn;
		}
		/**
		 * With attColumn "T.A" and name field "B,C", "T.A," contains neither "B," nor "C,", giving
		 * "T.A,T.B,T.C". A name already present, as in "T.B", is skipped because "T.B," contains
		 * "B,".
		 */
		public String getAttField(){
			String result = attColumn;
			if (result == null ) result = "";
	
			//取得名称字段个数
			String strNameField = getNameField();
			String [] arrNameField = strNameField.split(",");
			for(int i=0;i<arrNameField.length;i++){
				if((result+",").indexOf(arrNameField[i]+",")<0) {
					if (result.length() > 0) result += ",";
					result += "T."+arrNameField[i]; //拼T.名称字段
				}
			}
			return result;
		}
		public void setAttColumn(String attColumn){
			this.attColumn = attColumn;
		}
		
		public String getAttTable() {
			return attTable;
		}
		public void setAttTable(String attTable) {
			this.attTable = attTable;
		}
		public String getFilter() {
			return filter;
		}
		public void setFilter(String filter) {
			this.filter = filter;
		}
		public String getKeyColumn() {
			return keyColumn;
		}
		public void setKeyColumn(String keyColumn) {
			this.keyColumn = keyColumn;
		}
		public int getModuleId() {
			return moduleId;
		}
		public void setModuleId(int moduleId) {
			this.moduleId = moduleId;
		}
		
		public String getNameColumn(){
			return nameColumn;
		}
		/**
		 * Collects each bracketed segment of nameColumn, comma-joined: "[NAME]-[CODE]" gives
		 * "NAME,CODE". Text outside brackets and an unclosed segment are dropped. With no complete
		 * segment the whole nameColumn is returned. A null nameColumn throws NullPointerException.
		 */
		public String getNameField(){
			String fieldTemp = "";
			String strNameField = "";
			boolean flag =false;
			for(int pos = 0;pos < nameColumn.length();pos++){
				if (nameColumn.charAt(pos) == '['){
					flag = true;
					fieldTemp = "";
					continue;
				}
				if (nameColumn.charAt(pos) == ']'){
					flag = false;
					if (strNameField.length() > 0) strNameField += ",";
					strNameField += fieldTemp;
					fieldTemp = "";
					continue;
				}
				if(flag){
					fieldTemp += nameColumn.charAt(pos);
				}
			}
			if(strNameField.length() == 0){
				return nameColumn;
			}else{
				return strNameField;
			}
		}
		
		public void setNameColumn(String nameColumn) {
			this.nameColumn = nameColumn;
		}
		public String getOrderBy() {
			return orderBy;
		}
		public void setOrderBy(String orderBy) {
			// Each parsed element must be a String[] of column and direction:
			// {"NAME","asc"},{"ID","desc"} gives "NAME asc,ID desc". Elements with fewer than two
			// entries are skipped. A failed cast logs and stops, keeping the text built so far.
			// Null or empty input leaves the previous value.
			Object [] temp = (Object[])StringTool.strToArray(orderBy);
			if (temp==null||temp.length==0){
				return;
			}
			this.orderBy = "";
			String [] orderByArr = null;
			for (int i=0;i<temp.length;i++){
				try {
					 orderByArr = (String[]) temp[i];
				} catch (Exception e) {
					Logger.getLogger(CellProjectTree.class).error(e.getMessage());
					return;
				}
				if (orderByArr!=null&&orderByArr.length>1){
					if (this.orderBy.length()!=0){
						this.orderBy+=",";
					}
					this.orderBy+=orderByArr[0];
					this.orderBy+=" ";
					this.orderBy+=orderByArr[1];
				}
			}
		}
		public String getTableId() {
			return tableId;
		}
		public void setTableId(String tableId) {
			this.tableId = tableId;
		}
		public String getTableName() {
			return tableName;
		}
		public void setTableName(String tableName) {
			this.tableName = tableName;
		}
		public String getPicPath() {
			return picPath;
		}
		public void setPicPath(String picPath) {
			this.picPath = picPath;
		}
		
		public String [] getLimitId(){
			return this.arrLimitId;
		}
		/**
		 * The permission filter is built here, at set time, from the parsed ids; empty input
		 * clears the ids and sets the filter to "".
		 */
		public void setLimitId(String limitInfo){
			if(null == limitInfo||limitInfo.equals("")){
				arrLimitId = null;
				filterOfLimit ="";
			}else{
				arrLimitId = (String[])StringTool.strToArray(limitInfo);
				filterOfLimit = Limit.getLimitSql(arrLimitId,null);
			}
		}
		
		public String getFilterOfLimit(){
			return filterOfLimit;
		}
		public String getDataSourceName() {
			// Falls back to "defaultds" when no data source name was set.
			return dataSourceName==null?"defaultds":dataSourceName;
		}
		public void setDataSourceName(String dataSourceName) {
			this.dataSourceName = dataSourceName;
		}
		public String getDataUserName() {
			return dataUserName==null?"[S].":dataUserName;
		}
		public void setDataUserName(String dataUserName) {
			// Null is stored as "[S].", the same text the getter falls back to.
			this.dataUserName = (dataUserName==null)?"[S].":dataUserName;
		}
	
			
	}
	
	public CellProjectTree(FormCellAttributePo cellProjectPo) throws Exception {
		//表单单元格项目字符串
		String projectIdStr = cellProjectPo.getProjectId();
		if(HussarString.isEmpty(projectIdStr)){
			return;
		}
		appId = projectIdStr;
		
		HashMap<String,String> appMap = dao.getAppInfo(appId);
		if (appMap==null||appMap.size()==0){
			return;
		}
		// Row keys are upper-case column names; a missing key passes null to the matching setter.
		this.setAppName(appMap.get("APPNAME"));
		topTable = new Table();
		topTable.setAttColumn(appMap.get("ATTCOLUMN"));
		topTable.setAttTable(appMap.get("ATTTABLE"));
		topTable.setTableId(appMap.get("TABLEID"));
		topTable.setTableName(appMap.get("TABLENAME"));
		topTable.setDataSourceName(appMap.get("DATASOURCENAME"));
		topTable.setDataUserName(appMap.get("DATAUSERNAME"));
		topTable.setFilter(appMap.get("FILTER"));
		topTable.setOrderBy(appMap.get("ORDERBY"));
		topTable.setNameColumn(appMap.get("SHOWNAMECOL"));
		topTable.setKeyColumn(appMap.get("PKCOL"));
		topTable.setPicPath(appMap.get("PICPATH"));
		topTable.setLimitId(appMap.get("LIMITINFO"));
		
		//取得连接信息
		links = dao.getAppLinksInfo(appId);
		tables = dao.getAppLinkTablesInfo(appId);		
	}
	@Override
	public boolean hasPatternCellData(){
		return true;
	}
	@Override
	public Object getObject(String id) {
		return null;
	}	
	
	/**
	 * 取得根节点数组
	 * @return
	 * @throws SQLException
	 */
	public ArrayList<TreeNodeBo> getRootNodeArray() throws SQLException{
		return dao.getLinkAppRootNodeArray(appId,topTable,links,tables);
	}
	/**
	 * 取得子节点数组
	 */
	public ArrayList<TreeNodeBo> getChildNodeArray(String tableId,String linkId,String sheetId,String isGroup,String gId,String parentNodeGuid)
	throws SQLException{
		// Requires a fully built instance: if the constructor returned early, topTable is null and
		// this throws NullPointerException.
		return dao.getLinkAppTableNodeArray(appId,topTable.getDataSourceName(),tableId,linkId,sheetId,isGroup,gId,parentNodeGuid,links,tables );
	}
	/**
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}
	/**
	 * @param appId the appId to set
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}
	/**
	 * @return the appName
	 */
	public String getAppName() {
		return appName;
	}
	/**
	 * @param appName the appName to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	public ArrayList<HashMap<String, String>> getLinks() {
		return links;
	}

	public void setLinks(ArrayList<HashMap<String, String>> links) {
		this.links = links;
	}

	public ArrayList<HashMap<String, String>> getTables() {
		return tables;
	}

	public void setTables(ArrayList<HashMap<String, String>> tables) {
		this.tables = tables;
	}

}
