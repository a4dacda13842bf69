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

	 public Map<String, String> toMap() {
		      Map<String, String> param = new HashMap(4);
		      param.put("p_jsontree", this.jsonTree);
		      param.put("p_ismulti", String.valueOf(this.isMulti));
		      param.put("p_isreturnfullname", String.valueOf(this.isReturnFullName));
		      param.put("p_selectednodeids", this.selectedNodeIds);
		      return param;
		    }
	
	public void fillByFormShowParameter(Map<String, Object> params) {
		Object value = params.get("p_jsontree");
		if (value != null) {
			this.jsonTree = value.toString();
		}
		value = params.get("p_selectednodeids");
		if (value != null) {
			this.selectedNodeIds = value.toString();
		}
		value = params.get("p_ismulti");
		if (value != null) {
			this.isMulti = "true".equals(value.toString());
		}
		value = params.get("p_isreturnfullname");
		if (value != null) {
			this.isReturnFullName = "true".equals(value.toString());
		}
	}
	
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
