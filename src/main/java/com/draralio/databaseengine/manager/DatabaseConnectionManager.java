package com.draralio.databaseengine.manager;

import com.draralio.databaseengine.entity.DatabaseConnectionEntity;
import com.draralio.databaseengine.entity.TestConnectionRequestEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Parent class for the connection managers for various databases
 */
public class DatabaseConnectionManager {
    private static final Logger log = LogManager.getLogger(DatabaseConnectionManager.class);
    protected DatabaseConnectionEntity databaseConnection;
    protected TestConnectionRequestEntity testConnectionRequestEntity;
    /**
     * Starts empty. Subclasses append the prefix, then host and port, then any query string, in
     * that order.
     */
    protected String connectionString = "";

    /**
     * The method executes the various steps required to test the connection and disconnection
     */
    public void testConnection() throws Exception {
        // Runs outside the try, so a failure here skips both connect and disconnect.
        preConnectionActions();
        try {
            connect();
            postConnectionActions();
        } finally {
            // Runs even when connect throws, so subclasses must accept a connection that is null
            // or only half opened.
            disconnect();
        }
    }

    public void preConnectionActions() throws Exception {}

    public void connect() throws Exception {}

    public void postConnectionActions() {}

    /**
     * This method should implemented for ending the connections and perform the clean-up
     */
    public void disconnect() throws Exception {}
}
