/*
 * Serializable holder for six separate lists of EmployeeInfoEntity, each with its own getter and
 * setter and no logic linking them.
 */
package com.prilalor.business.bean;

import com.prilalor.lib.bean.BaseEntity;

import java.util.List;

/**
 * 按姓名大写为X的有下划线
 * @ClassName: StaffConditionEntity
 */
public class StaffConditionEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;
	
	/**
	 * None of the six lists is initialised, so each getter returns null until its setter runs;
	 * callers must null-check before iterating.
	 */
	private List<EmployeeInfoEntity> a_DList;//按姓名大写为X的有下划线
	/**
	 * The remaining five lists follow the same pattern as a_DList, differing only by field name.
	 */
	private List<EmployeeInfoEntity> e_HList;
	private List<EmployeeInfoEntity> i_MList;
	private List<EmployeeInfoEntity> n_RList;
	private List<EmployeeInfoEntity> s_VList;
	private List<EmployeeInfoEntity> w_ZList;
	
	public List<EmployeeInfoEntity> getA_DList() {
		return a_DList;
	}
	
	public void setA_DList(List<EmployeeInfoEntity> a_DList) {
		this.a_DList = a_DList;
	}
	
	public List<EmployeeInfoEntity> getE_HList() {
		return e_HList;
	}
	
	public void setE_HList(List<EmployeeInfoEntity> e_HList) {
		this.e_HList = e_HList;
	}
	
	public List<EmployeeInfoEntity> getI_MList() {
		return i_MList;
	}
	
	public void setI_MList(List<EmployeeInfoEntity> i_MList) {
		this.i_MList = i_MList;
	}
	
	public List<EmployeeInfoEntity> getN_RList() {
		return n_RList;
	}
	
	public void setN_RList(List<EmployeeInfoEntity> n_RList) {
		this.n_RList = n_RList;
	}
	
	public List<EmployeeInfoEntity> getS_VList() {
		return s_VList;
	}
	
	public void setS_VList(List<EmployeeInfoEntity> s_VList) {
		this.s_VList = s_VList;
	}
	
	public List<EmployeeInfoEntity> getW_ZList() {
		return w_ZList;
	}
	
	public void setW_ZList(List<EmployeeInfoEntity> w_ZList) {
		this.w_ZList = w_ZList;
	}

	/**
	 * Returns null, unlike the other entities here, which each return a fixed alias string.
	 */
	@Override
	public String getAliases() {
		return null;
	}
	
}
