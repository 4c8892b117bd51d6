package com.cylenex.iptv.json;

import com.fasterxml.jackson.databind.ObjectWriter;

import d.ab;
import d.v;

import f.e_2;

import java.io.IOException;

final class JacksonRequestBodyConverter<T> implements e_2 {
  /**
   * The declared UTF-8 charset matches writeValueAsBytes, which always encodes as UTF-8.
   */
  private static final v mediaType = v.a("application/json; charset=UTF-8");

  private final ObjectWriter writer;

  JacksonRequestBodyConverter(ObjectWriter writer) {
    this.writer = writer;
  }

  public ab toRequestBody(T value) throws IOException {
    byte[] bytes = writer.writeValueAsBytes(value);
    return ab.a(mediaType, bytes);
  }

  @Override
  public Object b(Object value) throws IOException {
    return toRequestBody((T) value);
  }
}
