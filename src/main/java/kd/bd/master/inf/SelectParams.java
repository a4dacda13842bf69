/*
 * Carries the settings for a tree node selection form: the tree as JSON, the multi-select and
 * full-name flags, and the selected node ids. toMap writes them under fixed keys, and
 * fillByFormShowParameter reads the same keys back.
 */
package kd.bd.master.inf;

import java.util.HashMap;
import java.util.Map;

public class SelectParams {
	private static final String P_jsonTree = "p_jsontree";
	private static final String P_isMulti = "p_ismulti";
	private static final String P_isReturnFullName = "p_isreturnfullname";
	private static final String P_selectedNodeIds = "p_selectednodeids";
	private String jsonTree;
	private boolean isMulti;

	 /**
	  * Booleans become "true" or "false", while a null jsonTree or selectedNodeIds is stored as a
	  * null value under its key.
	  */
	 public Map<String, String> toMap() {
		      Map<String, String> param = new HashMap(4);
		      param.put(P_jsonTree, this.jsonTree);
		      param.put(P_isMulti, String.valueOf(this.isMulti));
		      param.put(P_isReturnFullName, String.valueOf(this.isReturnFullName));
		      param.put(P_selectedNodeIds, this.selectedNodeIds);
		      return param;
		    }
	
	/**
	 * A missing key leaves the current value unchanged. A flag becomes true only for the exact
	 * text "true", so "TRUE" or "1" sets it to false.
	 */
	public void fillByFormShowParameter(Map<String, Object> params) {
		Object value = params.get(P_jsonTree);
		if (value != null) {
			this.jsonTree = value.toString();
		}
		value = params.get(P_selectedNodeIds);
		if (value != null) {
			this.selectedNodeIds = value.toString();
		}
		value = params.get(P_isMulti);
		if (value != null) {
			this.isMulti = "true".equals(value.toString());
		}
		value = params.get(P_isReturnFullName);
		if (value != null) {
			this.isReturnFullName = "true".equals(value.toString());
		}
	}
	
	/**
	 * Defaults to true, so it stays true unless the parameter is present with some text other than
	 * "true".
	 */
	private boolean isReturnFullName = true;
	private String selectedNodeIds;

	public String getJsonTree() {
		return jsonTree;
	}

	public void setJsonTree(String jsonTree) {
		this.jsonTree = jsonTree;
	}

	public boolean isMulti() {
		return isMulti;
	}

	public void setMulti(boolean isMulti) {
		this.isMulti = isMulti;
	}

	public boolean isReturnFullName() {
		return isReturnFullName;
	}

	public void setReturnFullName(boolean isReturnFullName) {
		this.isReturnFullName = isReturnFullName;
	}

	public String getSelectedNodeIds() {
		return selectedNodeIds;
	}

	public void setSelectedNodeIds(String selectedNodeIds) {
		this.selectedNodeIds = selectedNodeIds;
	}
}
