/*
 * Read-only view of a KPI comment: ids, message, author, creation date and a nullable last-update
 * date.
 */
package com.tibco.spotfire.metrics.model;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

public interface Comment {
  String getId();
  String getParentId();
  String getKpiId();
  String getMessage();
  String getAuthorId();
  String getAuthor();
  Date getCreatedDate();
  @Nullable Date getLastUpdate();
}
