(ns ring.middleware.session-timeout
  "Stand-in for the ring-session-timeout library (neither on Maven Central nor packaged by
  Debian): idle and absolute session timeouts. A session past its end time is dropped and the
  timeout response (or the timeout handler's) is returned instead of calling the handler.")

(defn- current-time []
  (quot (System/currentTimeMillis) 1000))

(defn- timed-out [request timeout-response timeout-handler]
  (assoc (if timeout-handler (timeout-handler request) timeout-response) :session nil))

(defn wrap-idle-session-timeout
  "Ends a session that had no request for timeout seconds (default 600)."
  [handler {:keys [timeout timeout-response timeout-handler] :or {timeout 600}}]
  (fn [request]
    (let [session (:session request {})
          end-time (::idle-timeout session)]
      (if (and end-time (< end-time (current-time)))
        (timed-out request timeout-response timeout-handler)
        (when-let [response (handler request)]
          (let [session (:session response session)]
            (if (nil? session)
              response
              (assoc response :session (assoc session ::idle-timeout (+ (current-time) timeout))))))))))

(defn wrap-absolute-session-timeout
  "Ends a session timeout seconds after it began, whatever its use."
  [handler {:keys [timeout timeout-response timeout-handler]}]
  (fn [request]
    (let [session (:session request {})
          end-time (::absolute-timeout session)]
      (if (and end-time (< end-time (current-time)))
        (timed-out request timeout-response timeout-handler)
        (when-let [response (handler request)]
          (let [session (:session response session)]
            (if (or (nil? session) (::absolute-timeout session))
              response
              (assoc response :session (assoc session ::absolute-timeout (+ (current-time) timeout))))))))))
