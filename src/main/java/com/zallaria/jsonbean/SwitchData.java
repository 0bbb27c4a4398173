/*
 * Carries the payload that Switch wraps: three lists of LabelMap tags, a list of Position2Switch
 * items and a title.
 */
package com.zallaria.jsonbean;

import java.util.List;

public class SwitchData {
	List<LabelMap> PropertyTags;
	List<LabelMap> SexTags;
	List<LabelMap> TimelineTags;
	List<Position2Switch> Commodities;
	/**
	 * Title is public and has no getter or setter, so callers read and write the field directly.
	 */
	public String Title;
	
	public List<Position2Switch> getCommodities() {
		return Commodities;
	}
	
	public List<LabelMap> getPropertyTags() {
		return PropertyTags;
	}
	public List<LabelMap> getSexTags() {
		return SexTags;
	}
	
	public List<LabelMap> getTimelineTags() {
		return TimelineTags;
	}


	public void setCommodities(List<Position2Switch> commodities) {
		this.Commodities = commodities;
	}

	
	public void setPropertyTags(List<LabelMap> propertyTags) {
		this.PropertyTags = propertyTags;
	}

	public void setSexTags(List<LabelMap> sexTags) {
		this.SexTags = sexTags;
	}

	public void setTimelineTags(List<LabelMap> timelineTags) {
		this.TimelineTags = timelineTags;
	}
	
	
}
