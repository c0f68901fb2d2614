package com.tapjoy;

/** Stand-in for Tapjoy's action request, which the placement's purchase and reward calls carry. */
public interface TJActionRequest {
}
