/*
 * Turns a Retrofit response body into a T by reading all of its bytes through a type-bound
 * ObjectReader.
 */
package com.cylenex.iptv.json;

import com.fasterxml.jackson.databind.ObjectReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import java.io.IOException;

final class JacksonResponseBodyConverter<T> implements Converter {
  private final ObjectReader reader;

  JacksonResponseBodyConverter(ObjectReader reader) {
    this.reader = reader;
  }

  public T convertResponse(ResponseBody response) throws IOException {
    try {
      return reader.readValue(response.bytes());
    } finally {
      // Closes the body whether parsing succeeds or throws, so the connection is released either
      // way.
      response.close();
    }
  }

  @Override
  public Object convert(Object response) throws IOException {
    return convertResponse((ResponseBody) response);
  }
}
