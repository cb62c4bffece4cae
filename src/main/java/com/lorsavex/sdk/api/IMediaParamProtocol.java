package com.lorsavex.sdk.api;

/**
 * Reads one parameter of the media stream being played.
 */
public interface IMediaParamProtocol {

    String getMediaParam(int paramType);
}
