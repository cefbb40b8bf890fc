// Stand-in for ExoMedia 4's ExoMedia (the real library is an ExoPlayer renderer and is not served at
// this API): it only keeps the data source factory provider the app registers.
package com.devbrackets.android.exomedia;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

public class ExoMedia {
    private static DataSourceFactoryProvider dataSourceFactoryProvider;

    public static void setDataSourceFactoryProvider(DataSourceFactoryProvider provider) {
        dataSourceFactoryProvider = provider;
    }

    public interface DataSourceFactoryProvider {
        DataSource.Factory provide(String userAgent, TransferListener listener);
    }
}
