/*
 * Connects Jackson to Retrofit: a factory holding one ObjectMapper gives out an ObjectReader-based
 * converter for response bodies and an ObjectWriter-based one for request bodies, each bound to
 * the exact declared type.
 */
package com.cylenex.iptv.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * A {@linkplain Converter.Factory converter} which uses Jackson for reading and writing entities.
 */
public final class JacksonConverterFactory extends Converter.Factory {
  /**
   * Create an instance using the default {@link ObjectMapper} instance for conversion.
   */
  public static JacksonConverterFactory create() {
    return create(new ObjectMapper());
  }

  /**
   * Create an instance using {@code mapper} for conversion.
   */
  public static JacksonConverterFactory create(ObjectMapper mapper) {
    if (mapper == null) throw new NullPointerException("mapper == null");
    // Changes the caller's mapper so that raw control characters inside JSON strings are accepted
    // rather than failing the parse.
    mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
    return new JacksonConverterFactory(mapper);
  }

  private final ObjectMapper mapper;

  private JacksonConverterFactory(ObjectMapper mapper) {
    this.mapper = mapper;
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
      Retrofit retrofit) {
    // constructType keeps generic arguments, so a declared List<Foo> is read as Foo elements
    // rather than as maps.
    JavaType javaType = mapper.getTypeFactory().constructType(type);
    ObjectReader reader = mapper.readerFor(javaType);
    return new JacksonResponseBodyConverter<>(reader);
  }

  /**
   * Like the response side, this never returns null, so Retrofit uses it for any body type it asks
   * about.
   */
  @Override public Converter<?, RequestBody> requestBodyConverter(Type type,
      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    JavaType javaType = mapper.getTypeFactory().constructType(type);
    ObjectWriter writer = mapper.writerFor(javaType);
    return new JacksonRequestBodyConverter<>(writer);
  }
}
