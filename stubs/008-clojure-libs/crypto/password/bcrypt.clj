(ns crypto.password.bcrypt
  "Stand-in for the bcrypt namespace of the crypto-password library (neither on Maven Central nor
  packaged by Debian), over jBCrypt (org.mindrot:jbcrypt)."
  (:import org.mindrot.jbcrypt.BCrypt))

(defn encrypt
  "Hashes raw with a new salt; work-factor defaults to 11."
  ([raw] (encrypt raw 11))
  ([raw work-factor] (BCrypt/hashpw raw (BCrypt/gensalt work-factor))))

(defn check
  "True when raw hashes to encrypted."
  [raw encrypted]
  (boolean (and raw encrypted (BCrypt/checkpw raw encrypted))))
