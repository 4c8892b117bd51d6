/* Stand-in for Fetch2's Downloader (com.tonyodev.fetch2core), which no registry serves: only its Response is used,
   the HTTP answer that made a download fail, which Error.getHttpResponse gives. */
package com.tonyodev.fetch2core;

public interface Downloader {
    class Response {
        private final int code;
        private final String errorResponse;

        public Response(int code, String errorResponse) {
            this.code = code;
            this.errorResponse = errorResponse;
        }

        public int getCode() {
            return code;
        }

        /**
         * This is derived from the code here; Fetch's Response takes it as a constructor argument.
         */
        public boolean isSuccessful() {
            return code >= 200 && code <= 299;
        }

        public String getErrorResponse() {
            return errorResponse;
        }

        @Override
        public String toString() {
            return "HTTP " + code + " " + errorResponse;
        }
    }
}
