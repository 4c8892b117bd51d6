package com.cylenex.iptv.json;

import com.fasterxml.jackson.databind.ObjectReader;

import d.ad;

import f.e_2;

import java.io.IOException;

final class JacksonResponseBodyConverter<T> implements e_2 {
  private final ObjectReader reader;

  JacksonResponseBodyConverter(ObjectReader reader) {
    this.reader = reader;
  }

  public T convertResponse(ad response) throws IOException {
    // The response is closed even when reading or mapping throws.
    try {
      return reader.readValue(response.e());
    } finally {
      response.close();
    }
  }

  @Override
  public Object b(Object response) throws IOException {
    return convertResponse((ad) response);
  }
}
