/*
 * Holds a full place description as a bean of plain accessors: identity and address text, contact
 * and policy text, location, price and rating figures, two dates, one sales contact, several
 * arrays of nested items and one FlexPayRPInfo. Numbers are boxed, so each may be null when
 * absent. Getters hand back the stored arrays and objects themselves, and nothing is checked or
 * computed here.
 */
package com.brarorio.brarorio.space;

public class PlaceDetainInfoRsp {

	private String id;
	private String fullName;
	private String address;
	/**
	 * district and businessDistrict are separate text fields, and neither is derived from address.
	 */
	private String district;
	private String businessDistrict;
	/**
	 * coverImage is kept as text, and nothing here loads or checks it.
	 */
	private String coverImage;
	/**
	 * officeHours is free text and is not parsed into times here.
	 */
	private String officeHours;
	private String phoneExtNum;
	private String shortDescription;
	private String miscReminderText;
	/**
	 * This field has the same name and type as on OrderInFormationRes, but the two objects hold
	 * their values separately.
	 */
	private String refundChangePolicy;
	/**
	 * Latitude and longitude are boxed Doubles, and either may be null. Unboxing a null into a
	 * double throws NullPointerException, so check both before using them as a position.
	 */
	private Double geoLatitude;
	private Double geoLongitude;
	/**
	 * lowestPrice and lowestPriceUnit form a pair. The unit is an Integer code whose values are
	 * not defined here.
	 */
	private Float lowestPrice;
	private Integer lowestPriceUnit;
	/**
	 * goodRate, starRating and reviewScore are independent. reviewScore is a Float and the other
	 * two are Integers, and none is range-checked.
	 */
	private Integer goodRate;
	private Integer starRating;
	private Float reviewScore;
	/**
	 * Both dates are boxed Longs, so a place without one reads null.
	 */
	private Long openSinceDate;
	private Long renovationDate;
	/**
	 * The five sales1 fields describe one sales contact and are read and written separately;
	 * nothing keeps them consistent.
	 */
	private String sales1Name;
	private String sales1PhoneNum;
	private String sales1ImId;
	private String sales1ImageUrl;
	private String sales1Biography;
	/**
	 * functionalities and placeFacilityTags are plain string arrays and may be null when absent.
	 */
	private String[] functionalities;
	private String[] placeFacilityTags;
	private PlaceImage[] placeImages;
	private PlaceService[] placeServices;
	/**
	 * Each nested array may be null, and iterating one without a check throws
	 * NullPointerException.
	 */
	private PlaceEvents[] events;
	private Spaceinfo[] spaces;
	/**
	 * flexPayRP nests a FlexPayRPInfo with its own id, name and orderType, and may be null.
	 */
	private FlexPayRPInfo flexPayRP;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getBusinessDistrict() {
		return businessDistrict;
	}

	public void setBusinessDistrict(String businessDistrict) {
		this.businessDistrict = businessDistrict;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public String getOfficeHours() {
		return officeHours;
	}

	public void setOfficeHours(String officeHours) {
		this.officeHours = officeHours;
	}

	public String getPhoneExtNum() {
		return phoneExtNum;
	}

	public void setPhoneExtNum(String phoneExtNum) {
		this.phoneExtNum = phoneExtNum;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getMiscReminderText() {
		return miscReminderText;
	}

	public void setMiscReminderText(String miscReminderText) {
		this.miscReminderText = miscReminderText;
	}

	public String getRefundChangePolicy() {
		return refundChangePolicy;
	}

	public void setRefundChangePolicy(String refundChangePolicy) {
		this.refundChangePolicy = refundChangePolicy;
	}

	public Double getGeoLatitude() {
		return geoLatitude;
	}

	public void setGeoLatitude(Double geoLatitude) {
		this.geoLatitude = geoLatitude;
	}

	public Double getGeoLongitude() {
		return geoLongitude;
	}

	public void setGeoLongitude(Double geoLongitude) {
		this.geoLongitude = geoLongitude;
	}

	public Float getLowestPrice() {
		return lowestPrice;
	}

	public void setLowestPrice(Float lowestPrice) {
		this.lowestPrice = lowestPrice;
	}

	public Integer getLowestPriceUnit() {
		return lowestPriceUnit;
	}

	public void setLowestPriceUnit(Integer lowestPriceUnit) {
		this.lowestPriceUnit = lowestPriceUnit;
	}

	public Integer getGoodRate() {
		return goodRate;
	}

	public void setGoodRate(Integer goodRate) {
		this.goodRate = goodRate;
	}

	public Integer getStarRating() {
		return starRating;
	}

	public void setStarRating(Integer starRating) {
		this.starRating = starRating;
	}

	public Float getReviewScore() {
		return reviewScore;
	}

	public void setReviewScore(Float reviewScore) {
		this.reviewScore = reviewScore;
	}

	public Long getOpenSinceDate() {
		return openSinceDate;
	}

	public void setOpenSinceDate(Long openSinceDate) {
		this.openSinceDate = openSinceDate;
	}

	public Long getRenovationDate() {
		return renovationDate;
	}

	public void setRenovationDate(Long renovationDate) {
		this.renovationDate = renovationDate;
	}

	public String getSales1Name() {
		return sales1Name;
	}

	public void setSales1Name(String sales1Name) {
		this.sales1Name = sales1Name;
	}

	public String getSales1PhoneNum() {
		return sales1PhoneNum;
	}

	public void setSales1PhoneNum(String sales1PhoneNum) {
		this.sales1PhoneNum = sales1PhoneNum;
	}

	public String getSales1ImId() {
		return sales1ImId;
	}

	public void setSales1ImId(String sales1ImId) {
		this.sales1ImId = sales1ImId;
	}

	public String getSales1ImageUrl() {
		return sales1ImageUrl;
	}

	public void setSales1ImageUrl(String sales1ImageUrl) {
		this.sales1ImageUrl = sales1ImageUrl;
	}

	public String getSales1Biography() {
		return sales1Biography;
	}

	public void setSales1Biography(String sales1Biography) {
		this.sales1Biography = sales1Biography;
	}

	public String[] getFunctionalities() {
		return functionalities;
	}

	public void setFunctionalities(String[] functionalities) {
		this.functionalities = functionalities;
	}

	public String[] getPlaceFacilityTags() {
		return placeFacilityTags;
	}

	public void setPlaceFacilityTags(String[] placeFacilityTags) {
		this.placeFacilityTags = placeFacilityTags;
	}

	public PlaceImage[] getPlaceImages() {
		return placeImages;
	}

	public void setPlaceImages(PlaceImage[] placeImages) {
		this.placeImages = placeImages;
	}

	public PlaceService[] getPlaceServices() {
		return placeServices;
	}

	public void setPlaceServices(PlaceService[] placeServices) {
		this.placeServices = placeServices;
	}

	public PlaceEvents[] getEvents() {
		return events;
	}

	public void setEvents(PlaceEvents[] events) {
		this.events = events;
	}

	public Spaceinfo[] getSpaces() {
		// Returns the stored array itself, so changing its elements changes this object.
		return spaces;
	}

	public void setSpaces(Spaceinfo[] spaces) {
		this.spaces = spaces;
	}

	public FlexPayRPInfo getFlexPayRP() {
		return flexPayRP;
	}

	public void setFlexPayRP(FlexPayRPInfo flexPayRP) {
		this.flexPayRP = flexPayRP;
	}
}
