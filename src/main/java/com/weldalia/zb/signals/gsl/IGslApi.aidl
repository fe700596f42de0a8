package com.weldalia.zb.signals.gsl;

import com.weldalia.zb.signals.gsl.GslValue;

/**
 * Reads the machine's GSL signals.
 */
interface IGslApi {
    GslValue readSignal(int gslId);
}
