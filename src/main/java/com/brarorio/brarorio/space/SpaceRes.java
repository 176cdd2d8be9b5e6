/*
 * Holds one space's record as a mutable, serializable bean: its identifiers, name, dimensions in
 * metres, area and capacity, its lowest price and price unit, headcounts per seating layout,
 * free-text notes, and the lists of image and rate-plan records, plus a highlighted flag. Each
 * accessor reads or writes one field directly, with no validation, conversion or derived values.
 * Fields not yet set keep Java defaults: 0 for ints, false for the flag and null for the strings
 * and lists.
 */
package com.brarorio.brarorio.space;

import java.io.Serializable;
import java.util.List;

public class SpaceRes implements Serializable {
    /**
     * Java serialization compares this value when reading a stored object back; if it differs from
     * the value that was written, reading fails with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String placeId;     //	ID	String
    private String fullName;    //名字	String
    /**
     * Dimensions are whole metres, and an unset dimension reads as 0, so "not known" and "zero"
     * cannot be told apart.
     */
    private int heightMeter;    //高度（米）	int
    private int widthMeter;     //宽度（米）	int
    private int lengthMeter;    //长度（米）	int
    /**
     * Kept as a String and returned exactly as set; nothing here restricts which values it may
     * hold.
     */
    private String hasPillar;    //是否有柱子	String
    /**
     * Stored on its own rather than computed, so setting width 10 and length 20 leaves this at
     * whatever was last set (0 if never set), not 200.
     */
    private int sizeSqMeter;    //面积（平方米）	int
    private int sizeHeadcount;  //容纳人数	int
    private int lowestPrice;    //最低租金	int
    /**
     * An int code paired with lowestPrice; the two are set separately, and nothing keeps them
     * consistent.
     */
    private int lowestPriceUnit;//最低租金	单位	int
    /**
     * Each layout's headcount is independent of sizeHeadcount and of the others; no check ties any
     * of them to the overall capacity.
     */
    private int headcountTheater;//剧院型人数	int
    private int headcountU;             //	U型人数	int
    private int headcountRectangular;   //	矩形人数	int
    private int headcountBanquet;       //	宴会人数	int
    private int headcountCocktail;      //	茶歇人数	int
    private int headcountGroup;         //	分组人数	int
    private int headcountBoardMeeting;  //	董事会型人数	int
    private int headcountFishbone;      //	鱼骨型人数	int
    private int headcountClassroom;     //	课桌型人数	int
    private String notes;       //	备注	String
    /**
     * Null until setSpaceImages is called; callers reading it must handle null as well as an empty
     * list.
     */
    private List<SpaceImageRes> spaceImages;
    private List<RatePlanRes> ratePlans;
    /**
     * Defaults to false until setHighlighted(true) is called.
     */
    private boolean highlighted;

    public List<SpaceImageRes> getSpaceImages() {
        return spaceImages;
    }

    /**
     * Assigns the caller's list reference, so later changes to that list show through this object
     * and through getSpaceImages; setRatePlans behaves the same way.
     */
    public void setSpaceImages(List<SpaceImageRes> spaceImages) {
        this.spaceImages = spaceImages;
    }

    public int getHeadcountTheater() {
        return headcountTheater;
    }

    public void setHeadcountTheater(int headcountTheater) {
        this.headcountTheater = headcountTheater;
    }

    public int getHeadcountU() {
        return headcountU;
    }

    public void setHeadcountU(int headcountU) {
        this.headcountU = headcountU;
    }

    public int getHeadcountRectangular() {
        return headcountRectangular;
    }

    public void setHeadcountRectangular(int headcountRectangular) {
        this.headcountRectangular = headcountRectangular;
    }

    public int getHeadcountBanquet() {
        return headcountBanquet;
    }

    public void setHeadcountBanquet(int headcountBanquet) {
        this.headcountBanquet = headcountBanquet;
    }

    public int getHeadcountCocktail() {
        return headcountCocktail;
    }

    public void setHeadcountCocktail(int headcountCocktail) {
        this.headcountCocktail = headcountCocktail;
    }

    public int getHeadcountGroup() {
        return headcountGroup;
    }

    public void setHeadcountGroup(int headcountGroup) {
        this.headcountGroup = headcountGroup;
    }

    public int getHeadcountBoardMeeting() {
        return headcountBoardMeeting;
    }

    public void setHeadcountBoardMeeting(int headcountBoardMeeting) {
        this.headcountBoardMeeting = headcountBoardMeeting;
    }

    public int getHeadcountFishbone() {
        return headcountFishbone;
    }

    public void setHeadcountFishbone(int headcountFishbone) {
        this.headcountFishbone = headcountFishbone;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getHeadcountClassroom() {
        return headcountClassroom;
    }

    public void setHeadcountClassroom(int headcountClassroom) {
        this.headcountClassroom = headcountClassroom;
    }

    public List<RatePlanRes> getRatePlans() {
        return ratePlans;
    }

    public void setRatePlans(List<RatePlanRes> ratePlans) {
        this.ratePlans = ratePlans;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public int getHeightMeter() {
        return heightMeter;
    }

    public void setHeightMeter(int heightMeter) {
        this.heightMeter = heightMeter;
    }

    public int getWidthMeter() {
        return widthMeter;
    }

    public void setWidthMeter(int widthMeter) {
        this.widthMeter = widthMeter;
    }

    public int getLengthMeter() {
        return lengthMeter;
    }

    public void setLengthMeter(int lengthMeter) {
        this.lengthMeter = lengthMeter;
    }

    public String getHasPillar() {
        return hasPillar;
    }

    public void setHasPillar(String hasPillar) {
        this.hasPillar = hasPillar;
    }

    public int getSizeSqMeter() {
        return sizeSqMeter;
    }

    public void setSizeSqMeter(int sizeSqMeter) {
        this.sizeSqMeter = sizeSqMeter;
    }

    public int getSizeHeadcount() {
        return sizeHeadcount;
    }

    public void setSizeHeadcount(int sizeHeadcount) {
        this.sizeHeadcount = sizeHeadcount;
    }

    public int getLowestPrice() {
        return lowestPrice;
    }

    public void setLowestPrice(int lowestPrice) {
        this.lowestPrice = lowestPrice;
    }

    public int getLowestPriceUnit() {
        return lowestPriceUnit;
    }

    public void setLowestPriceUnit(int lowestPriceUnit) {
        this.lowestPriceUnit = lowestPriceUnit;
    }

    /**
     * The "is" prefix follows the JavaBeans convention for boolean getters, so bean-based tools
     * see this as the property "highlighted".
     */
    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
