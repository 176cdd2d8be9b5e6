package com.brarorio.brarorio.space;

import java.io.Serializable;

/**
 * Serializable description of one service detail offered under a service option, with its price,
 * unit, comments and images.
 */
public class PlaceService implements Serializable {

	private String detailId;// 服务项目细分id
	private String optionId;// 服务id
	private String optionName;// 服务名称
	private String detailName;// 服务项目细分名称
	/**
	 * Kept as Integer so that an absent price stays null instead of becoming 0.
	 */
	private Integer detailPrice;// 服务单价
	private String detailPriceUnitId;// 服务单位id
	private String detailPriceUnit;// 服务单位名称
	private String comments;// 服务描述
	private PlaceServiceImage[] serviceImages;

	/**
	 * @return String
	 */
	public String getDetailId() {
		return detailId;
	}

	/**
	 * @param detailId
	 *            String
	 */
	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}

	/**
	 * @return String
	 */
	public String getOptionId() {
		return optionId;
	}

	/**
	 * @param optionId
	 *            String
	 */
	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}

	/**
	 * @return String
	 */
	public String getOptionName() {
		return optionName;
	}

	/**
	 * @param optionName
	 *            String
	 */
	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}

	/**
	 * @return String
	 */
	public String getDetailName() {
		return detailName;
	}

	/**
	 * @param detailName
	 *            String
	 */
	public void setDetailName(String detailName) {
		this.detailName = detailName;
	}

	/**
	 * @return int
	 */
	public int getDetailPrice() {
		// A null price is reported as 0, so callers cannot tell a missing price from a zero price.
		return detailPrice == null ? 0 : detailPrice;
	}

	/**
	 * @param detailPrice
	 *            int
	 */
	public void setDetailPrice(int detailPrice) {
		// The int argument is boxed, so a price stored through this setter is never null.
		this.detailPrice = detailPrice;
	}

	/**
	 * @return String
	 */
	public String getDetailPriceUnitId() {
		return detailPriceUnitId;
	}

	/**
	 * @param detailPriceUnitId
	 *            String
	 */
	public void setDetailPriceUnitId(String detailPriceUnitId) {
		this.detailPriceUnitId = detailPriceUnitId;
	}

	/**
	 * @return String
	 */
	public String getDetailPriceUnit() {
		return detailPriceUnit;
	}

	/**
	 * @param detailPriceUnit
	 *            String
	 */
	public void setDetailPriceUnit(String detailPriceUnit) {
		this.detailPriceUnit = detailPriceUnit;
	}

	/**
	 * @return String
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * @param comments
	 *            String
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * Returns the stored array itself, which may be null.
	 */
	public PlaceServiceImage[] getServiceImages() {
		return serviceImages;
	}

	public void setServiceImages(PlaceServiceImage[] serviceImages) {
		this.serviceImages = serviceImages;
	}

}
