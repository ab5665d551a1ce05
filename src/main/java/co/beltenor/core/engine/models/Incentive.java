package co.beltenor.core.engine.models;

import java.io.Serializable;

/**
 * The incentive copy held by IncentiveProgress. No field of it is read. Serializable because
 * IncentiveProgress is.
 */
public class Incentive implements Serializable {

    private static final long serialVersionUID = 1L;
}
