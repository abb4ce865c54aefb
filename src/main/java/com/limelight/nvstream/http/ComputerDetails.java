/*
 * An address and port pair for a PC; NvHTTP uses this port for plain HTTP requests.
 */
package com.limelight.nvstream.http;

public class ComputerDetails {
    public static class AddressTuple {
        public final String address;
        public final int port;

        public AddressTuple(String address, int port) {
            this.address = address;
            this.port = port;
        }
    }
}
