/*
 * Keeps connections in an in-memory map keyed by id and mirrors each one as a Java-serialized file
 * in a single folder, so they survive restarts. The constructor validates its arguments, makes the
 * folder path end with a slash, and loads each readable .conn file into the map. Queries read only
 * the map, while adding, updating and removing change the map and the matching file together, with
 * the file name built from the connection id. The feed, KPI, comment, report link and user
 * methods, as well as openConnection and closeOpenConnection, throw UnsupportedOperationException.
 */
package com.tibco.spotfire.metrics.datacontext.persistenceprovider;

import com.tibco.spotfire.metrics.datacontext.CommentAttributes;
import com.tibco.spotfire.metrics.datacontext.ConnectionAttributes;
import com.tibco.spotfire.metrics.datacontext.DataProvider;
import com.tibco.spotfire.metrics.datacontext.FeedAttributes;
import com.tibco.spotfire.metrics.datacontext.KpiAttributes;
import com.tibco.spotfire.metrics.datacontext.KpiDataRowAttributes;
import com.tibco.spotfire.metrics.datacontext.KpiTreeInfoAttributes;
import com.tibco.spotfire.metrics.datacontext.KpiTrendAttributes;
import com.tibco.spotfire.metrics.datacontext.Query;
import com.tibco.spotfire.metrics.datacontext.ReportLinkAttributes;
import com.tibco.spotfire.metrics.datacontext.SortDescription;
import com.tibco.spotfire.metrics.datacontext.SortType;
import com.tibco.spotfire.metrics.datacontext.UserAttributes;
import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.Connection;
import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.model.KpiTrend;
import com.tibco.spotfire.metrics.model.ReportLink;
import com.tibco.spotfire.metrics.model.User;
import com.tibco.spotfire.metrics.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * DataProvider implementation to be used to save all connections locally on the local file system.
 */
public class ConnectionProvider implements DataProvider, Closeable {
    private Log mLog;
    /**
     * Ends with a slash once the constructor has run, so file names are built by plain
     * concatenation.
     */
    private String mFolder;
    /**
     * Suffix that marks which files init loads and which files writeConnectionObject produces.
     */
    private static final String mConnFileExt=".conn";

    /**
     * Connections keyed by id; the LinkedHashMap keeps load-then-add order, which is the order
     * unfiltered, unsorted queries return.
     */
    HashMap<String, Connection> mConnectionMap;

    /**
     * Fails fast on a null log or on a null or empty location, then loads stored connections, so
     * the instance is ready to query once constructed.
     */
    public ConnectionProvider(Log log, String location) {
        if (log == null) {
            throw new IllegalArgumentException("log is null");
        } else {
            mLog = log;
        }

        if (location != null && !location.isEmpty()) {
            mFolder = location;
        } else {
            // The log is already set at this point, so the error can be logged before it is
            // thrown.
            IllegalArgumentException error = new IllegalArgumentException("location");
            mLog.error(ConnectionProvider.class,error,
                    "ConnectionProvider: An instance of location is null");
            throw error;
        }

        // For example "/data/conns" becomes "/data/conns/"; makeConnectionFileName and
        // connectionIsCached rely on the trailing slash.
        if (!mFolder.endsWith("/"))mFolder=mFolder+"/";

        // Must exist before init runs, because init fills it.
        mConnectionMap=new LinkedHashMap<>();

        init();
    }

    /**
     * Creates the folder if needed, then loads each .conn file in it into the map.
     */
    void init() {
        File folder = new File(mFolder);
        // mkdirs returns false both when the folder already exists and when creation fails, so
        // only a newly created folder is logged.
        boolean success = folder.mkdirs();
        if (success) {
            mLog.info(ConnectionProvider.class,"connection folder created");
        }

        // listFiles returns null when the path is not a readable directory, and then nothing is
        // loaded.
        File[] files = folder.listFiles();
        if (files != null) {
            for (final File file : files) {
                String name = file.getName();
                if (name.endsWith(mConnFileExt)) {
                    Connection con = readConnectionObject(file);
                    // Files that cannot be read or deserialized come back as null and are skipped;
                    // if two files carry the same id, the one read last wins.
                    if (con != null) {
                        mConnectionMap.put(con.getId(),con);
                    }
                }
            }
        }
    }

    /**
     * For id "42" and folder "/data/conns/" this gives "/data/conns/conn42.conn";
     * connectionIsCached builds the same name by hand and must stay in step.
     */
    private String makeConnectionFileName(@NotNull Connection connection) {
        return mFolder+"conn"+connection.getId()+mConnFileExt;
    }

    /**
     * Returns the deserialized Connection, or null when the file cannot be opened or read or its
     * class is unknown; those failures are logged as warnings, not thrown.
     */
    private Connection readConnectionObject(File file) {
        Connection connection = null;
        try {
            FileInputStream fis=new FileInputStream(file);
            ObjectInputStream ois;
            try {
                // If the stream header cannot be read, the file stream is closed here because the
                // finally block below does not cover this step, and the exception goes on to the
                // outer handler.
                ois=new ObjectInputStream(fis);
            } catch (IOException e) {
                fis.close();
                throw e;
            }
            try {
                connection = (Connection) ois.readObject();
            } catch (ClassNotFoundException ce) {
                mLog.warn(ConnectionProvider.class,"readConnectionObject ->"+ce.getMessage());
            }
            finally {
                fis.close();
                ois.close();
            }
        } catch (IOException ie) {
            mLog.warn(ConnectionProvider.class,"readConnectionObject ->"+ie.getMessage());
        }

        return connection;
    }

    /**
     * Serializes the connection to its file, replacing any earlier content. Failures are only
     * logged, so addConnection still keeps the connection in memory even when nothing reached
     * disk.
     */
    private void writeConnectionObject(Connection connection) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        final String fileName = makeConnectionFileName(connection);
        final File file = new File(fileName);

        try {
            fos = new FileOutputStream(file);
            oos =  new ObjectOutputStream(fos);
            oos.writeObject(connection);
        } catch (IOException ie) {
            mLog.warn(ConnectionProvider.class,"writeConnectionObject ->"+ie.getMessage());
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip closing
            // the other.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ie) {
                    // intentionally left empty
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException ie) {
                    // intentionally left empty
                }
            }
        }
    }

    @Override
    @NotNull
    public List<Connection> getConnections(@NotNull Query<ConnectionAttributes> connectionQuery) {
        final List<Connection> connections = new ArrayList<>();
        final Map<ConnectionAttributes, Object[]> mapEquals = connectionQuery.getEqualAttributes();
        if (mapEquals != null && !mapEquals.isEmpty()) {
            final Set<Map.Entry<ConnectionAttributes, Object[]>> entries = mapEquals.entrySet();

            for (Map.Entry entry : entries) {
                Object obj = entry.getValue();
                if (obj != null) {
                    Object[] values = (Object[])obj;
                    switch ((ConnectionAttributes)entry.getKey()) {
                        // Each non-null value is compared case-insensitively with every connection
                        // name, so "sales" matches "Sales".
                        case NAME:
                            for (Object value : values) {
                                if (value != null) {
                                    for (Map.Entry<String,Connection> mapentry:mConnectionMap.entrySet()) {
                                        Connection connection = mapentry.getValue();
                                        if (connection != null && connection.getName().equalsIgnoreCase(value.toString())) {
                                            connections.add(connection);
                                        }
                                    }
                                }
                            }
                            break;
                        // Only values[0] is used and it must be a Boolean; connections whose
                        // last-open flag equals it are added.
                        case LAST_OPEN:
                            if (values.length > 0) {
                                boolean lastOpen = (boolean)values[0];
                                for (Connection connection : mConnectionMap.values()) {
                                    if (connection.isLastOpen() == lastOpen) {
                                        connections.add(connection);
                                    }
                                }
                            }
                            break;
                        // Same rule as LAST_OPEN, matched against the demo flag.
                        case DEMO:
                            if (values.length > 0) {
                                boolean demo = (boolean)values[0];
                                for (Connection connection : mConnectionMap.values()) {
                                    if (connection.isDemoConnection() == demo) {
                                        connections.add(connection);
                                    }
                                }
                            }
                    }
                }
            }
        } else {
            connections.addAll(mConnectionMap.values());
        }

        final SortDescription<ConnectionAttributes> sortDescription = connectionQuery.getSortDescription();
        // Sorting uses only the sort type and always compares names case-insensitively; ASCENDING
        // puts "Alpha" before "beta", and any other type reverses that.
        if (sortDescription != null) {
            Collections.sort(connections, new Comparator<Connection>() {
                @Override
                public int compare(Connection o1, Connection o2) {
                    return sortDescription.getSortType() == SortType.ASCENDING
                            ? o1.getName().compareToIgnoreCase(o2.getName())
                            : o2.getName().compareToIgnoreCase(o1.getName());
                }
            });
        }
        return connections;
    }

    @Override
    public void addConnection(@NotNull Connection connection) {
        mConnectionMap.put(connection.getId(),connection);
        writeConnectionObject(connection);
    }

    @Override
    public void updateConnection(@NotNull Connection connection) {
        addConnection(connection);
    }

    @Override
    public void removeConnection(@NotNull Connection connection) {
        mConnectionMap.remove(connection.getId());
        final String fileName = makeConnectionFileName(connection);
        final File file = new File(fileName);
        if (file.delete()) {
            mLog.info(ConnectionProvider.class,connection.getName()+"  removed-> "+fileName);
        }
    }

    @Override
    public void openConnection(@NotNull Connection connection) {
        // This provider only stores connections, so opening one is not supported here.
        throw new UnsupportedOperationException();
    }

    @Override
    public void closeOpenConnection() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean connectionIsCached(@NotNull String connectionId) {
        String fileName = mFolder+"conn"+connectionId+mConnFileExt;//same name as makeConnectionFileName
        File file = new File(fileName);
        return file.exists();
    }

    @Override
    @NotNull
    public List<Feed> getFeeds(@NotNull Query<FeedAttributes> feedQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    @NotNull
    public List<KpiTreeInfo> getKpiTreeInfos(@NotNull Query<KpiTreeInfoAttributes> kpiTreeInfoQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    @NotNull
    public List<KpiTrend> getKpiTrend(@NotNull Query<KpiTrendAttributes> kpiTrendQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    @NotNull
    public List<Kpi> getKpis(@NotNull Query<KpiAttributes> kpiQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateKpi(@NotNull Kpi kpi) {
        throw new UnsupportedOperationException();
    }

    @Override
    @NotNull
    public List<KpiDataRow> getKpiDataRows(@NotNull Query<KpiDataRowAttributes> kpiDataRowQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    @NotNull
    public List<Comment> getComments(@NotNull Query<CommentAttributes> commentQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addComment(@NotNull Comment comment) {
        throw new UnsupportedOperationException();
    }

    @Override
    @NotNull
    public List<ReportLink> getReportLinks(@NotNull Query<ReportLinkAttributes> reportLinkQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    @NotNull
    public List<User> getUsers(@NotNull Query<UserAttributes> userQuery) {
        throw new UnsupportedOperationException();
    }

    /**
     * Streams are opened and closed inside each read or write, so nothing remains to release.
     */
    @Override
    public void close() throws IOException {

    }
}
