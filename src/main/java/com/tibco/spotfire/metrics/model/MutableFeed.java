/*
 * Mutable Feed bean whose KPI tree id list can also be read and written as a byte array converted
 * by String2Byte. The list is stored and returned by reference, so changes a caller makes to it
 * show through getKpiTreeIds.
 */
package com.tibco.spotfire.metrics.model;

import com.tibco.spotfire.metrics.util.String2Byte;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class MutableFeed implements Feed {
  /**
   * Neither constructor sets this; it is null until setLastUpdate.
   */
  private Date mLastUpdate;
  private String mId;
  private String mName;
  private String mDescription;
  private List<String> mKpiTreeIds;

  public MutableFeed(String id, String name, String description, List<String> kpiTreeIds) {
    mId = id;
    mName = name;
    mDescription = description;
    mKpiTreeIds = kpiTreeIds;
  }

  public MutableFeed() {
  }

  @Override
  public String getId() {
    return mId;
  }

  @Override
  public String getName() {
    return mName;
  }

  public void setName(String name) {
    mName = name;
  }

  @Override
  public String getDescription() {
    return mDescription;
  }

  public void setDescription(String description) {
    mDescription = description;
  }

  @Override
  public List<String> getKpiTreeIds() {
    return mKpiTreeIds;
  }

  public void setKpiTreeIds(List<String> kpiTreeIds) {
    mKpiTreeIds = kpiTreeIds;
  }

  public void setId(String id) {
    this.mId = id;
  }

  /**
   * If decoding throws IOException the exception is dropped and the previous list stays in place.
   */
  public void setKpiTreeIdsAsByteArray(byte[] bytes) {
    try {
      mKpiTreeIds = String2Byte.byteArray2StringList(bytes);
    } catch (IOException e) { }

  }

  /**
   * Returns null when encoding throws IOException, so callers must handle a null result.
   */
  public byte[] getKpiTreeIdsAsByteArray() {
    byte[] bytes = null;
    try {
      bytes = String2Byte.stringList2ByteArray(mKpiTreeIds);
    } catch (IOException e) { }

    return bytes;
  }

  @Override
  public Date getLastUpdate() {
    return mLastUpdate;
  }

  public void setLastUpdate(Date lastUpdate) {
    this.mLastUpdate = lastUpdate;
  }
}
