/*
 * Supplies device-information events on demand instead of from a listener. Each query builds a
 * fresh DeviceServices from the given context and wraps it, with the current time and the
 * AppContext identifiers, in a DeviceInfoEventItem. start and stop only flip a flag that getStatus
 * reports. query does not consult that flag, so it answers whether or not the component is
 * started.
 */
package com.talvato.android.quinoa.lib.components.deviceInfo;

import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorComponentQueryable;
import com.talvato.android.quinoa.lib.components.SensorComponentStatus;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.events.IEventItem;

import java.util.Date;

public class DeviceInfoQueryableComponent implements ISensorComponentQueryable
{
    private static final Tracer TRACER = new Tracer("DeviceInfoQueryableComponent");
    /**
     * Starts false, so getStatus reports STOPPED until start is called.
     */
    private boolean mIsStarted = false;
    private final AppContext mAppContext;

    public DeviceInfoQueryableComponent(AppContext appContext)
    {
        this.mAppContext = appContext;
    }

    @Override
    public IEventItem query(QuinoaContext context)
    {
        TRACER.trace("queried");
        // A new DeviceServices is made per query, so each event holds its own services object tied
        // to the context of that call, and its values are read only when the item is serialized.
        DeviceServices deviceServices = new DeviceServices(context);
        return new DeviceInfoEventItem(
                new Date(),
                deviceServices,
                mAppContext.getCorrelationId(),
                mAppContext.getParentCorrelationId(),
                mAppContext.getVisitId()
        );
    }

    @Override
    public AppContext getAppContext()
    {
        return mAppContext;
    }

    @Override
    public void start(QuinoaContext context)
    {
        mIsStarted = true;
        TRACER.trace("start");
    }

    @Override
    public void stop(QuinoaContext context)
    {
        mIsStarted = false;
        TRACER.trace("stop");
    }

    @Override
    public SensorComponentStatus getStatus()
    {
        return mIsStarted ? SensorComponentStatus.STARTED : SensorComponentStatus.STOPPED;
    }

    @Override
    public SensorComponentType getType()
    {
        return SensorComponentType.DEVICE_INFO;
    }

    @Override
    public String getName()
    {
        return "Device Info";
    }
}
