(ns camel-snake-kebab
  "Stand-in for the camel-snake-kebab library (neither on Maven Central nor packaged by Debian):
  the two case conversions 008_apolloadmin calls, each keeping the type (string, keyword or
  symbol) of what it gets."
  (:require [clojure.string :as str]))

(defn- split-words [s]
  (remove str/blank? (str/split s #"[-_\s]+|(?<=[a-z0-9])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])")))

(defn- convert [f x]
  (cond (keyword? x) (keyword (f (name x)))
        (symbol? x) (symbol (f (name x)))
        :else (f (str x))))

(defn ->kebab-case [x]
  (convert #(str/join "-" (map str/lower-case (split-words %))) x))

(defn ->camelCase [x]
  (convert #(let [[w & ws] (split-words %)]
              (apply str (str/lower-case (or w "")) (map str/capitalize ws)))
           x))
