/*
 * Serializes a request object to JSON bytes with a type-bound ObjectWriter and wraps them as a
 * UTF-8 application/json body.
 */
package com.cylenex.iptv.json;

import com.fasterxml.jackson.databind.ObjectWriter;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import retrofit2.Converter;

import java.io.IOException;

final class JacksonRequestBodyConverter<T> implements Converter {
  private static final MediaType mediaType = MediaType.get("application/json; charset=UTF-8");

  private final ObjectWriter writer;

  JacksonRequestBodyConverter(ObjectWriter writer) {
    this.writer = writer;
  }

  public RequestBody toRequestBody(T value) throws IOException {
    byte[] bytes = writer.writeValueAsBytes(value);
    return RequestBody.create(mediaType, bytes);
  }

  @Override
  public Object convert(Object value) throws IOException {
    // The raw Converter interface passes an Object, so the value is cast unchecked to T before
    // writing.
    return toRequestBody((T) value);
  }
}
