/*
 * Hooks Retrofit up to the app-wide Gson from AppUtil so that request bodies are written as JSON
 * and response bodies are read as JSON. On the response side, the whole body is first read as text
 * and parsed as an ApiResult envelope. Any code other than 200 is thrown as ApiException.
 * Otherwise the same text is parsed again into the requested type through its TypeAdapter. Parse
 * failures are logged and turned into a null result, not an exception. On the request side, the
 * value is written as UTF-8 JSON into an okio Buffer.
 */
package com.android.common.network;

import com.android.common.datas.ApiResult;
import com.android.common.utils.AppUtil;
import com.android.common.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class MyGsonConverterFactory extends Converter.Factory {
    private static final String TAG="MyGsonConverterFactory";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public MyGsonConverterFactory() {
    }


    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter and the converter both take the same shared Gson, so the reader and writer
        // settings match the adapter.
        TypeAdapter<?> adapter = AppUtil.INSTANCE.getAppGson().getAdapter(TypeToken.get(type));
        return new MyGsonRequestBodyConverter<>(AppUtil.INSTANCE.getAppGson(), adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = AppUtil.INSTANCE.getAppGson().getAdapter(TypeToken.get(type));
        return new MyGsonResponseBodyConverter<>(AppUtil.INSTANCE.getAppGson(), adapter);
    }

    static final class MyGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        MyGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            // string() consumes the body stream, so the text is kept here and both parses below
            // run on this copy.
            String jsonStr=value.string();
            ApiResult apiResult=gson.fromJson(jsonStr,ApiResult.class);
            // For example, {"code":401,"msg":"..."} ends here as ApiException(401, msg) before the
            // target type is ever parsed, and the body is closed first.
            if(apiResult.getCode()!=200){
                LogUtil.loge(TAG,"返回数据code不正确:"+jsonStr);
                value.close();
                throw new ApiException(apiResult.getCode(),apiResult.getMsg());
            }
            MediaType contentType = value.contentType();
            // contentType.charset(UTF_8) gives the declared charset, or UTF-8 when the header
            // names none.
            Charset charset = contentType != null ? contentType.charset(UTF_8) : UTF_8;
            // The text is encoded and decoded again with the response charset, so non-ASCII text
            // survives.
            ByteArrayInputStream bis = new ByteArrayInputStream(jsonStr.getBytes(charset));
            InputStreamReader isr = new InputStreamReader(bis, charset);
            JsonReader jsonReader = gson.newJsonReader(isr);
            try {
                T result = adapter.read(jsonReader);
                // Rejects trailing content after the first value, such as two concatenated
                // objects; the catch below turns this into a null result.
                if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw new JsonIOException("JSON document was not fully consumed.");
                }
                return result;
            } catch (Exception e){
                LogUtil.loge(TAG,"json解析错误:"+e.getMessage());
            }finally {
                // Runs on both success and parse failure, so the body is closed on every path
                // through the try.
                value.close();
            }
            // Reached only when reading failed, so callers see null and not an error.
            return null;
        }
    }

    static final class MyGsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
        private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        MyGsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing flushes the OutputStreamWriter into the buffer; if it were skipped, buffered
            // characters could be missing from the body.
            jsonWriter.close();
            // readByteString drains the buffer into immutable bytes sent with the fixed JSON UTF-8
            // media type.
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        }
    }
}
