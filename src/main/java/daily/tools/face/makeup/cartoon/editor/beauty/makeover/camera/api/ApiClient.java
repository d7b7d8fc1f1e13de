package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.api;

import g.x;

import j.s;

public class ApiClient {

        private static s retrofit = null;

        /**
         * Built once on first call, then shared by every request. If setting up the g.i0.a_2 step
         * throws, the client is still built without it.
         */
        public static s getRetrofit() {
            if (retrofit == null) {
                x.b_2 client = new x.b_2();
                try {
                    g.i0.a_2 interceptor = new g.i0.a_2();
                    interceptor.a(g.i0.a_2.a_3.BASIC);
                    client.a(interceptor);
                } catch (Exception e) {
                    l.a.a_2.a(e);
                }
                s.b_2 builder = new s.b_2();
                builder.a("https://filters.service.example");
                builder.a(j.x.a.a_2.a());
                builder.a(client.a());
                s retrofit = builder.a();
                ApiClient.retrofit = retrofit;
            }
            return retrofit;
        }
}
