/*
 * Wraps OkHttp to build one HTTP request per instance and send it asynchronously, passing the
 * results as JSON to a MyApiCallingClassListener. Each constructor fixes the URL, method and body
 * up front in requestBuilder: a GET or DELETE with no body, a url-encoded form, a JSON or string
 * body, or a multipart upload. addHeader and addUrlEncodedParam then add to it before getResponse
 * builds and enqueues the call. A 200 response with a JSON body goes to onResponse, while other
 * statuses, unparsable bodies and network failures go to onError.
 */
package com.cytario.ir;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAPICallingClass
{
    /**
     * Method names the constructors compare against; in the body constructors any name other than
     * PUT ends up as POST.
     */
    public static String MyAPICallingClassMethodGET = "GET";
    public static String MyAPICallingClassMethodPOST = "POST";
    public static String MyAPICallingClassMethodPUT = "PUT";
    public static String MyAPICallingClassMethodDELETE = "DELETE";
    /**
     * Content type for JSON and string bodies unless the four-argument JSON constructor is given
     * another.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Holds the URL, method and body set by the constructor; headers are added to it until
     * getResponse builds the request.
     */
    private final Request.Builder requestBuilder;
    /**
     * Set only by the two-argument constructor when the method is neither exactly "GET" nor
     * "DELETE"; addUrlEncodedParam throws NullPointerException while it is null.
     */
    private FormBody.Builder formBuilder;
    /**
     * Every constructor sets its own client; two of them build it inline with the same timeouts as
     * initiateClient.
     */
    private OkHttpClient client;

    /**
     * Gives the client one value for its connect, write and read timeouts, so no instance shares a
     * client with another.
     */
    private void initiateClient()
    {
        client = new OkHttpClient.Builder()
                .connectTimeout(20000, TimeUnit.SECONDS)
                .writeTimeout(20000, TimeUnit.SECONDS)
                .readTimeout(20000, TimeUnit.SECONDS).build();
    }

    /**
     * No method is set, so OkHttp's default GET is used.
     */
    public MyAPICallingClass(String url)
    {
        initiateClient();
        requestBuilder = new Request.Builder().url(url);
    }

    public MyAPICallingClass(String url, String method)
    {
        initiateClient();

        // GET and DELETE carry no form; any other name, such as "POST" or "PUT", gets a form
        // builder that getResponse turns into a POST body.
        if(!method.equals(MyAPICallingClassMethodGET)&&!method.equals(MyAPICallingClassMethodDELETE))
        {
            formBuilder = new FormBody.Builder();
        }

        // Only DELETE sets a method here; for the other names, getResponse picks the method by
        // whether formBuilder exists.
        if(method.equalsIgnoreCase(MyAPICallingClassMethodDELETE)) {
            requestBuilder = new Request.Builder().url(url).delete();
        }
        else
        {
            requestBuilder = new Request.Builder().url(url);
        }
    }

    /**
     * Serializes the object with toString as a UTF-8 JSON body; "PUT" in any case gives PUT, and
     * every other value, such as "PATCH", gives POST.
     */
    public MyAPICallingClass(String url, String method, JSONObject body)
    {
        initiateClient();
        RequestBody rb = RequestBody.create(body.toString(), JSON);

        if(method.equalsIgnoreCase(MyAPICallingClassMethodPUT))
        {
            requestBuilder = new Request.Builder().url(url).put(rb);
        }
        else
        {
            requestBuilder = new Request.Builder().url(url).post(rb);
        }

    }

    /**
     * Works like the JSON object constructor, but the string is sent as given with no JSON check.
     */
    public MyAPICallingClass(String url, String method, String body)
    {
        initiateClient();
        RequestBody rb = RequestBody.create(body, JSON);

        if(method.equalsIgnoreCase(MyAPICallingClassMethodPUT))
        {
            requestBuilder = new Request.Builder().url(url).put(rb);
        }
        else
        {
            requestBuilder = new Request.Builder().url(url).post(rb);
        }
    }

    /**
     * Array form of the JSON object constructor, sending the serialized array.
     */
    public MyAPICallingClass(String url, String method, JSONArray body)
    {
        client = new OkHttpClient.Builder()
                .connectTimeout(20000, TimeUnit.SECONDS)
                .writeTimeout(20000, TimeUnit.SECONDS)
                .readTimeout(20000, TimeUnit.SECONDS).build();
        RequestBody rb = RequestBody.create(body.toString(), JSON);

        if(method.equalsIgnoreCase(MyAPICallingClassMethodPUT))
        {
            requestBuilder = new Request.Builder().url(url).put(rb);
        }
        else
        {
            requestBuilder = new Request.Builder().url(url).post(rb);
        }
    }

    /**
     * Sends the serialized object with a content type the caller picks instead of JSON.
     */
    public MyAPICallingClass(String url, String method, JSONObject body, MediaType mediaType)
    {
        client = new OkHttpClient.Builder()
                .connectTimeout(20000, TimeUnit.SECONDS)
                .writeTimeout(20000, TimeUnit.SECONDS)
                .readTimeout(20000, TimeUnit.SECONDS).build();
        RequestBody rb = RequestBody.create(body.toString(), mediaType);

        if(method.equalsIgnoreCase(MyAPICallingClassMethodPUT))
        {
            requestBuilder = new Request.Builder().url(url).put(rb);
        }
        else
        {
            requestBuilder = new Request.Builder().url(url).post(rb);
        }
    }

    /**
     * Builds a multipart form POST: each key containing "file", such as "profile_file", is read as
     * a file path and attached as an image/jpeg part named after the file, and other keys become
     * text fields, in the object's key order.
     */
    public MyAPICallingClass(String url, JSONObject body)
    {
        initiateClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Iterator iterator = body.keys();

        while (iterator.hasNext())
        {
            String fileName = (String)iterator.next();
            try
            {
                if(fileName.contains("file")) {
                    File imageFile = new File(body.getString(fileName));
                    builder.addFormDataPart(fileName, imageFile.getName(), RequestBody.create(imageFile, MediaType.parse("image/jpeg")));
                }
                else
                {
                    builder.addFormDataPart(fileName, body.getString(fileName));
                }
            }
            catch (JSONException e) {
                // A key whose value getString cannot read is logged and left out; the request
                // still goes out with the other parts.
                e.printStackTrace();
            }
        }

        requestBuilder = new Request.Builder().post(builder.build()).url(url);
    }

    /**
     * Headers are appended, so adding the same key twice sends both values.
     */
    public void addHeader(String key, String value)
    {
        requestBuilder.addHeader(key, value);
    }

    public void addUrlEncodedParam(String key, String value)
    {
        formBuilder.add(key, value);
    }

    /**
     * Builds the request from the stored builder and enqueues it, so the listener is called on an
     * OkHttp worker thread, not the caller's.
     */
    public void getResponse(final MyApiCallingClassListener myAPICallingClassListener)
    {
        Request request = null;

        // A form builder overrides any method already set, turning the request into a POST with
        // the url-encoded fields.
        if(formBuilder!=null)
        {
            request = requestBuilder.post(formBuilder.build()).build();
        }
        else
        {
            request = requestBuilder.build();
        }

        Call call = client.newCall(request);

        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // On failure, onFinished fires before onError; the response path never calls
                // onFinished.
                myAPICallingClassListener.onFinished();
                try
                {
                    JSONObject data = new JSONObject();
                    data.put("error", e.getMessage());
                    // Code 0 signals that no HTTP status was received.
                    myAPICallingClassListener.onError(data, 0);
                } catch (JSONException jsonEx)
                {
                    jsonEx.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // Reads the whole body into memory and decodes it with the platform default
                // charset.
                String resString = new String(response.body().bytes());

                try
                {
                    JSONObject jsonObject = new JSONObject(resString);

                    // Only exactly 200 counts as success; a 201 with a JSON body, for example,
                    // goes to onError with that body and 201.
                    if(response.code() == 200)
                    {
                        myAPICallingClassListener.onResponse(jsonObject);
                    }
                    else
                    {
                        myAPICallingClassListener.onError(jsonObject, response.code());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not a JSON object, such as an HTML error page, ends in
                    // onError with an empty object and code 0.
                    myAPICallingClassListener.onError(new JSONObject(), 0);
                }

            }
        });
    }
}
