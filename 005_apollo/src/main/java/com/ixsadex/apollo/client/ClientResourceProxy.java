/*
 * Turns each proxied interface method call into one HTTP request through Jersey and returns the
 * decoded response body as the method's result. Arguments are sorted by their JAX-RS annotations:
 * path, query and header values are collected, an unannotated argument becomes the request body,
 * and @Context arguments add query parameters, headers or a serialized permission header. The
 * target instance is either fixed at construction or drawn from a ServiceProvider on each call,
 * and its URI spec combined with the method's @Path gives the URL. Response headers are written
 * into the caller's headersOut map, and non-2xx responses are raised as RESTError.
 */
package com.ixsadex.apollo.client;

import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.ResourceDescriptor;
import com.ixsadex.apollo.rest.RequestParams;
import com.ixsadex.apollo.rest.StatusHelper;
import com.ixsadex.apollo.security.AuthorizationContext;
import com.ixsadex.apollo.security.GlobPermissionSerializer;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.header.InBoundHeaders;
import com.sun.jersey.core.header.OutBoundHeaders;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.HttpMethod;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.GenericEntity;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.apache.curator.x.discovery.ServiceInstance;
import org.apache.curator.x.discovery.ServiceProvider;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Allows a JAX-RS POJO to be used as a client by wrapping the target
 * client side interface.
 * A client side interface:
 *
 * <pre>
 * <code>
 *   {@literal @}Produces(MediaType.APPLICATION_JSON)
 *   {@literal @}Consumes(MediaType.APPLICATION_JSON)
 *   public interface LocaleResource {
 *     {@literal @}GET
 *     Locale getLocale();
 *   }
 *
 *   {@literal @}Path("/locale")
 *   {@literal @}Produces(MediaType.APPLICATION_JSON)
 *   {@literal @}Consumes(MediaType.APPLICATION_JSON)
 *   public interface CheckedLocaleResource extends LocaleResource {
 *     {@literal @}GET
 *     {@literal @}Path("/check")
 *     Locale getCheckedLocale(String date) throws LocaleException;
 *   }
 *
 *   public class LocaleException extends RuntimeException {
 *     private Date date;
 *   }
 *
 *   {@literal @}ApplicationPath("/api/animals")
 *   public class AnimalsApp extends Application {
 *   }
 *
 * </code>
 * </pre>
 * <p>A client typically does not contain a concrete implementation of the client side interface.
 * The interface is implemented whenever methods within the interface are invoked.
 * </p>
 * <p>
 * Implement via a {@link InvocationHandler}
 * </p>
 */
@NotThreadSafe
public class ClientResourceProxy implements InvocationHandler {
    private static final Logger LOG = LoggerFactory.getLogger(ClientResourceProxy.class);

    private final Client client;
    /**
     * Base request headers. invoke copies them for each call and never changes them.
     */
    private final OutBoundHeaders headersIn;
    /**
     * Caller-owned map that each call clears and refills with that response's headers.
     */
    private final InBoundHeaders headersOut;

    /**
     * Non-null only through the provider constructor; when set, invoke picks a new instance on
     * every call.
     */
    private final ServiceProvider<ResourceDescriptor> provider;
    private final String serviceName;

    private ServiceInstance<ResourceDescriptor> service;

    public ClientResourceProxy(Client client, OutBoundHeaders headersIn, InBoundHeaders headersOut, ServiceProvider<ResourceDescriptor> provider, String serviceName) {
        this.client = client;
        this.headersIn = headersIn;
        this.headersOut = headersOut;
        this.provider = provider;
        this.serviceName = serviceName;
        this.service = null;
    }

    public ClientResourceProxy(Client client, OutBoundHeaders headersIn, InBoundHeaders headersOut, ServiceInstance<ResourceDescriptor> service) {
        this.client = client;
        this.headersIn = headersIn;
        this.headersOut = headersOut;
        this.service = service;

        this.serviceName = null;
        this.provider = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Proxies from ClientResourceFactory implement exactly one interface, so this is the
        // resource interface. Its class-level @Produces and @Consumes are used when the method has
        // none.
        Class<?> proxyIfc = proxy.getClass().getInterfaces()[0];
        String httpMethod = getHttpMethodName(method);

        // @HttpMethod is normally a meta-annotation. A method marked @GET carries no @HttpMethod
        // itself, but the @GET type does, so the loop finds "GET". If nothing matches, httpMethod
        // stays null.
        if (httpMethod == null) {
            // no HttpMethod on method, look for an annotation on the method that carries one (e.g. @GET)
            for (Annotation ann : method.getAnnotations()) {

                if ((httpMethod = getHttpMethodName(ann.annotationType())) != null) {
                    break;
                }
            }
        }

        // Copying keeps per-call header parameters from building up in the shared headersIn.
        OutBoundHeaders headers = new OutBoundHeaders(headersIn);
        Map<String, Object> pathParams = new HashMap<>();
        MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
        Annotation[][] paramAnns = method.getParameterAnnotations();

        Object entity = null;
        Type entityType = null;
        String contentTypeAsParam = null;
        // args is null for a method with no parameters, but paramAnns is then empty, so args is
        // never indexed.
        for (int i = 0; i < paramAnns.length; i++) {

            // Keyed by annotation type so each parameter's JAX-RS annotations can be looked up
            // directly.
            Map<Class, Annotation> anns = new HashMap<>();
            for (Annotation ann : paramAnns[i]) {
                anns.put(ann.annotationType(), ann);
            }

            Object value = args[i];

            // If several parameters are unannotated, the last one becomes the entity.
            if (anns.isEmpty()) {
                // no param anns, assume it is the entity
                entityType = method.getGenericParameterTypes()[i];

                entity = value;

            } else {
                Annotation ann;
                Annotation defaultAnn;

                // @DefaultValue applies only when the argument is null. A null argument with no
                // default is skipped entirely.
                if (value == null
                        && (defaultAnn = anns.get(DefaultValue.class)) != null) {
                    // intf default
                    value = ((DefaultValue) defaultAnn).value();
                }

                // Only the first of PathParam, QueryParam, HeaderParam and Context found on the
                // parameter, in that order, is applied.
                if (value != null) {
                    // apply the param
                    if ((ann = anns.get(PathParam.class)) != null) {
                        pathParams.put(((PathParam) ann).value(), value);

                    } else if ((ann = anns.get(QueryParam.class)) != null) {
                        // A collection becomes a repeated key, so tags=[a, b] yields tags=a and
                        // tags=b.
                        if (value instanceof Collection) {
                            for (Object item : ((Collection)value)) {
                                queryParams.add(((QueryParam)ann).value(), item.toString());
                            }
                        } else {
                            queryParams.add(((QueryParam)ann).value(), value.toString());
                        }


                    } else if ((ann = anns.get(HeaderParam.class)) != null) {
                        if (value != null) {
                            headers.add(((HeaderParam) ann).value(), value.toString());
                        }

                        // A Content-Type header parameter also overrides the body's content type
                        // chosen below.
                        if (((HeaderParam)ann).value().equalsIgnoreCase("Content-Type")) {
                            contentTypeAsParam = value.toString();

                        }

                    } else if (anns.containsKey(Context.class)) {

                        // Context values are matched by exact class, so subclasses of these types
                        // are ignored.
                        if (value.getClass().equals(RequestParams.class)) {
                            queryParams.putAll((RequestParams)value);
                        } else if (value.getClass().equals(InBoundHeaders.class)) {
                            InBoundHeaders inBoundHeaders = (InBoundHeaders)value;
                            for (String inBoundHeaderKey : inBoundHeaders.keySet()) {
                                for (Object v : (inBoundHeaders.get(inBoundHeaderKey))) {
                                    // putSingle replaces earlier values, so only the last value of
                                    // a multi-valued inbound header is forwarded.
                                    headers.putSingle(inBoundHeaderKey, v.toString());
                                }
                            }
                        } else if (value.getClass().equals(AuthorizationContext.class)) {
                            // Serialize the permissions
                            AuthorizationContext authorizationContext = (AuthorizationContext)value;

                            // The subject's permissions travel in one request header, serialized
                            // by GlobPermissionSerializer.
                            headers.putSingle("fusion-auth-permissions",
                                GlobPermissionSerializer.writeToString(authorizationContext.getSubject().getPermissions()));
                        }
                    }
                }
            }
        }

        // The null case is thrown inside the try, so it reaches the caller wrapped in a second
        // ServiceNotAvailableException. Any other lookup failure is wrapped once.
        if (provider != null) {
            try {
                service = provider.getInstance();
                if (service == null) {
                    throw new ClientResourceFactory.ServiceNotAvailableException(serviceName);
                }
            } catch (Exception e) {
                throw new ClientResourceFactory.ServiceNotAvailableException(serviceName, e);
            }
        } else if (service == null) {
            throw new IllegalArgumentException(serviceName + " service is null. This is an initialization problem.");
        }

        String uri = service.buildUriSpec(pathParams);

        UriBuilder builder = UriBuilder.fromUri(uri);

        Path methodPath = method.getAnnotation(Path.class);

        if (methodPath != null) {
            builder.path(method);
        }

        uri = builder.buildFromMap(pathParams).toString();

        LOG.debug("Final URI for resource proxy request: {}", uri);

        // The query string is appended after template expansion so each value is URL-encoded
        // exactly once.
        uri = addQueryParams(queryParams, uri);

        LOG.debug("Final URI with query params for resource proxy request: {}", uri);

        WebResource resource = client.resource(uri);

        WebResource.Builder b = resource.getRequestBuilder();

        // params and meta-data has been applied
        for (String name : headers.keySet()) {
            for (Object value : headers.get(name)) {
                b = b.header(name, value);
            }
        }

        // A method-level @Produces wins over the interface's, and only its first media type
        // becomes the Accept header.
        Produces produces = method.getAnnotation(Produces.class);

        if (produces == null) {
            produces = proxyIfc.getAnnotation(Produces.class);
        }

        if (produces != null && produces.value().length > 0) {
            b.accept(produces.value()[0]);
        }

        String contentType = null;

        // A content type is chosen only when there is a body: the method's @Consumes, else the
        // interface's, with a Content-Type header parameter overriding both. It can stay null.
        if (entity != null) {
            Consumes consumes = method.getAnnotation(Consumes.class);

            if (consumes == null) {
                consumes = proxyIfc.getAnnotation(Consumes.class);
            }

            if (consumes != null && consumes.value().length > 0) {
                contentType = consumes.value()[0];
            }

            if (contentTypeAsParam != null) {
                contentType = contentTypeAsParam;
            }

            // A parameterized type such as List<Foo> is wrapped in GenericEntity so the body
            // writer sees the element type that erasure would lose.
            if (entityType instanceof ParameterizedType) {
                entity = new GenericEntity<>(entity, entityType);

                b.entity(entity, contentType);

            } else {
                b.entity(entity, contentType);
            }
        }

        // Built from the generic return type, so a List<Foo> return is read with its element type.
        GenericType responseGenericType = new GenericType(method.getGenericReturnType());

        // Asking Jersey for ClientResponse returns the response whatever its status, leaving
        // status handling to getDeserializedEntity.
        ClientResponse resp = b.method(httpMethod, ClientResponse.class);

        // Hand the response headers back to the caller through headersOut.
        headersOut.clear();
        // Clearing first keeps headers from an earlier call from mixing with this response's.
        headersOut.putAll(resp.getHeaders());

        return getDeserializedEntity(responseGenericType, resp);
    }

    public static String addQueryParams(MultivaluedMap<String, String> queryParams, String uri) throws UnsupportedEncodingException {
        StringBuilder queryString = new StringBuilder();

        for (Map.Entry<String, List<String>> param : queryParams.entrySet()) {
            for (String value : param.getValue()) {
                if (queryString.length() > 0) {
                    queryString.append("&");
                }
                queryString.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                queryString.append("=");
                queryString.append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        if (queryString.length() > 0) {
            uri += "?" + queryString.toString();
        }
        return uri;
    }

    /**
     * Rules: a body on a non-204 response is buffered; a 2xx body is decoded as the return type,
     * and any other body is decoded as a RESTError and thrown. With no body, a 2xx status returns
     * null and any other status throws RESTError with Errors.Unknown.
     */
    public static Object getDeserializedEntity(GenericType responseGenericType, ClientResponse resp) throws RESTError, IOException {

        int statusCode = resp.getStatus();
        Response.StatusType status = StatusHelper.fromStatusCode(statusCode);
        Response.Status.Family family = StatusHelper.getFamily(statusCode);

        if (resp.hasEntity() && status != Response.Status.NO_CONTENT) {

            // This forces the client to save the entity in memory so we can extract it again later.
            resp.bufferEntity();

            if (family.equals(Response.Status.Family.SUCCESSFUL)) {
                return resp.getEntity(responseGenericType);
            }

            // not a successful status, so the entity is expected to be a RESTError
            RESTError error;
            try {
                error = resp.getEntity(RESTError.class);
            } catch (Exception e) {
                // reset the input stream and read it as a string
                resp.getEntityInputStream().reset();
                String responseAsString = resp.getEntity(String.class);
                throw new RESTError(status, Errors.JsonMapping, "Could not deserialize error entity into RESTError: " + responseAsString, e);
            }
            throw error;

        } else if (status.getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
            // a successful response without a body
            return null;

        }

        throw new RESTError(status, Errors.Unknown, "Got a non-successful status code, but no error");
    }

    private static String getHttpMethodName(AnnotatedElement ae) {
        HttpMethod annotation = ae.getAnnotation(HttpMethod.class);

        return annotation == null ? null : annotation.value();
    }


}
