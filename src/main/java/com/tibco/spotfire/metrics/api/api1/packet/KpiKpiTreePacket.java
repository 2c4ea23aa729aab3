/*
 * Describes a GET that fetches the KPI tree for one id, using the session token and gzip. The
 * reply is a Response holding a list of KpiDto. The constructor rejects a null id and logs it
 * before throwing. The URL always asks for the full tree by sending toplevelOnly=false, and there
 * is no request body.
 */
package com.tibco.spotfire.metrics.api.api1.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.RequestType;
import com.tibco.spotfire.metrics.api.api1.Packet;
import com.tibco.spotfire.metrics.api.api1.TokenType;
import com.tibco.spotfire.metrics.api.api1.dto.KpiDto;
import com.tibco.spotfire.metrics.api.api1.dto.Response;
import com.tibco.spotfire.metrics.util.Log;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rest call: GET view/kpi/kpitree/{id}/?toplevelOnly=false
 */
public class KpiKpiTreePacket extends Packet<Response<List<KpiDto>>> {
	private Log mLog;
	private String mId;

	public KpiKpiTreePacket(Log log, String id) {
		if (log == null) throw new IllegalArgumentException("log");
		if (id == null) {
			IllegalArgumentException e = new IllegalArgumentException("id");
			log.error(KpiKpiTreePacket.class, e, "KpiKpiTreePacket: An instance of id is null");
			throw e;
		}

		mLog = log;
		mId = id;
	}

	@Nullable
	@Override
	public Object getPostObject() {
		return null;
	}

	@NotNull
	@Override
	public String getUrl() {
		// The id is placed into the path as given. For example, id 17 yields
		// view/kpi/kpitree/17/?toplevelOnly=false.
		return String.format("view/kpi/kpitree/%s/?toplevelOnly=false", mId);
	}

	@NotNull
	@Override
	public RequestType getRequestType() {
		return RequestType.Get;
	}

	@Override
	public boolean isGziped() {
		return true;
	}

	@NotNull
	@Override
	public TokenType getTokenType() {
		return TokenType.Session;
	}

	@NotNull
	@Override
	public TypeReference<Response<List<KpiDto>>> getResponseType() {
		return new TypeReference<Response<List<KpiDto>>>() {
		};
	}
}
