package com.caldetia.servicemanager.room;

import com.caldetia.servicemanager.room.dao.AdvanceFormTagDao;
import com.caldetia.servicemanager.room.dao.AdvanceFormTagDao_Impl;
import com.caldetia.servicemanager.room.dao.DriverLogsBufferDao;
import com.caldetia.servicemanager.room.dao.DriverLogsBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.DriverLogsCacheDao;
import com.caldetia.servicemanager.room.dao.DriverLogsCacheDao_Impl;
import com.caldetia.servicemanager.room.dao.DriverLogsEmailLaterBufferDao;
import com.caldetia.servicemanager.room.dao.DriverLogsEmailLaterBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.GpsArriveDepartBufferDao;
import com.caldetia.servicemanager.room.dao.GpsArriveDepartBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.GpsBufferDao;
import com.caldetia.servicemanager.room.dao.GpsBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.MobileStopDelayOptionDbDao;
import com.caldetia.servicemanager.room.dao.MobileStopDelayOptionDbDao_Impl;
import com.caldetia.servicemanager.room.dao.MultiRouteDao;
import com.caldetia.servicemanager.room.dao.MultiRouteDao_Impl;
import com.caldetia.servicemanager.room.dao.NewLineItemBufferDao;
import com.caldetia.servicemanager.room.dao.NewLineItemBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.PreferenceDao;
import com.caldetia.servicemanager.room.dao.PreferenceDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderChecklistReloadBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderChecklistReloadBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderLineItemEditDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderLineItemEditDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderServicesRenderedBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderServicesRenderedBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceRouteDbDao;
import com.caldetia.servicemanager.room.dao.ServiceRouteDbDao_Impl;
import com.caldetia.servicemanager.room.dao.VelocityBusinessFlagsDao;
import com.caldetia.servicemanager.room.dao.VelocityBusinessFlagsDao_Impl;
import com.caldetia.servicemanager.room.dao.VelocityLoadTableDao;
import com.caldetia.servicemanager.room.dao.VelocityLoadTableDao_Impl;
import com.caldetia.servicemanager.room.dao.VelocityRouteBufferTableDao;
import com.caldetia.servicemanager.room.dao.VelocityRouteBufferTableDao_Impl;
import com.caldetia.servicemanager.room.dao.VelocityRouteTableDao;
import com.caldetia.servicemanager.room.dao.VelocityRouteTableDao_Impl;

/**
 * Database implementation with lazily created, thread-safe accessors for
 * its data access objects.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Every cached DAO field must stay volatile. The lock-free read in each accessor relies on it;
   * without it, another thread could see a non-null reference before the DAO's constructor has
   * finished.
   */
  private volatile NewLineItemBufferDao _newLineItemBufferDao;

  /**
   * Like every DAO field here, this starts null and is written only inside its accessor's
   * synchronized block.
   */
  private volatile MobileStopDelayOptionDbDao _mobileStopDelayOptionDbDao;

  private volatile GpsArriveDepartBufferDao _gpsArriveDepartBufferDao;

  private volatile ServiceOrderLineItemEditDao _serviceOrderLineItemEditDao;

  private volatile VelocityRouteTableDao _velocityRouteTableDao;

  private volatile VelocityRouteBufferTableDao _velocityRouteBufferTableDao;

  private volatile VelocityLoadTableDao _velocityLoadTableDao;

  private volatile VelocityBusinessFlagsDao _velocityBusinessFlagsDao;

  private volatile ServiceOrderServicesRenderedBufferDao _serviceOrderServicesRenderedBufferDao;

  private volatile GpsBufferDao _gpsBufferDao;

  private volatile PreferenceDao _preferenceDao;

  private volatile ServiceOrderChecklistReloadBufferDao _serviceOrderChecklistReloadBufferDao;

  private volatile DriverLogsBufferDao _driverLogsBufferDao;

  private volatile DriverLogsCacheDao _driverLogsCacheDao;

  private volatile DriverLogsEmailLaterBufferDao _driverLogsEmailLaterBufferDao;

  private volatile ServiceRouteDbDao _serviceRouteDbDao;

  private volatile AdvanceFormTagDao _advanceFormTagDao;

  private volatile MultiRouteDao _multiRouteDao;

  /**
   * Lazily builds the DAO bound to this database on first use and returns the same instance
   * afterwards. It is safe to call from any thread.
   */
  @Override
  public NewLineItemBufferDao newLineItemBufferDao() {
    // Fast path: once the DAO exists, callers read the volatile field and never take the lock.
    if (_newLineItemBufferDao != null) {
      return _newLineItemBufferDao;
    } else {
      // All accessors lock the same monitor, this database object. Creating one DAO therefore
      // briefly blocks the first creation of any other, and any other code that synchronizes on
      // this object.
      synchronized(this) {
        // Checked again under the lock because two threads can both pass the first null check. The
        // second thread must not overwrite the instance the first one created, so each accessor
        // hands out a single DAO per database object.
        if(_newLineItemBufferDao == null) {
          // If the constructor throws, the field stays null and the next call tries again. The
          // accessor never returns null, because it either returns a constructed DAO or propagates
          // the exception.
          _newLineItemBufferDao = new NewLineItemBufferDao_Impl(this);
        }
        // Returns the value read while holding the lock, which is the instance this thread or a
        // racing thread just stored.
        return _newLineItemBufferDao;
      }
    }
  }

  /**
   * Same double-checked creation as newLineItemBufferDao(). The remaining accessors all follow
   * this shape. A new DAO needs its own volatile field, both null checks and the shared lock to
   * keep the one-instance rule.
   */
  @Override
  public MobileStopDelayOptionDbDao mobileStopDelayOptionDbDao() {
    if (_mobileStopDelayOptionDbDao != null) {
      return _mobileStopDelayOptionDbDao;
    } else {
      synchronized(this) {
        if(_mobileStopDelayOptionDbDao == null) {
          _mobileStopDelayOptionDbDao = new MobileStopDelayOptionDbDao_Impl(this);
        }
        return _mobileStopDelayOptionDbDao;
      }
    }
  }

  @Override
  public GpsArriveDepartBufferDao gpsArriveDepartBufferDao() {
    if (_gpsArriveDepartBufferDao != null) {
      return _gpsArriveDepartBufferDao;
    } else {
      synchronized(this) {
        if(_gpsArriveDepartBufferDao == null) {
          _gpsArriveDepartBufferDao = new GpsArriveDepartBufferDao_Impl(this);
        }
        return _gpsArriveDepartBufferDao;
      }
    }
  }

  @Override
  public ServiceOrderLineItemEditDao serviceOrderLineItemEditDao() {
    if (_serviceOrderLineItemEditDao != null) {
      return _serviceOrderLineItemEditDao;
    } else {
      synchronized(this) {
        if(_serviceOrderLineItemEditDao == null) {
          _serviceOrderLineItemEditDao = new ServiceOrderLineItemEditDao_Impl(this);
        }
        return _serviceOrderLineItemEditDao;
      }
    }
  }

  @Override
  public VelocityRouteTableDao velocityRouteTableDao() {
    if (_velocityRouteTableDao != null) {
      return _velocityRouteTableDao;
    } else {
      synchronized(this) {
        if(_velocityRouteTableDao == null) {
          _velocityRouteTableDao = new VelocityRouteTableDao_Impl(this);
        }
        return _velocityRouteTableDao;
      }
    }
  }

  @Override
  public VelocityRouteBufferTableDao velocityRouteBufferTableDao() {
    if (_velocityRouteBufferTableDao != null) {
      return _velocityRouteBufferTableDao;
    } else {
      synchronized(this) {
        if(_velocityRouteBufferTableDao == null) {
          _velocityRouteBufferTableDao = new VelocityRouteBufferTableDao_Impl(this);
        }
        return _velocityRouteBufferTableDao;
      }
    }
  }

  @Override
  public VelocityLoadTableDao velocityLoadTableDao() {
    if (_velocityLoadTableDao != null) {
      return _velocityLoadTableDao;
    } else {
      synchronized(this) {
        if(_velocityLoadTableDao == null) {
          _velocityLoadTableDao = new VelocityLoadTableDao_Impl(this);
        }
        return _velocityLoadTableDao;
      }
    }
  }

  @Override
  public VelocityBusinessFlagsDao velocityBusinessFlagsDao() {
    if (_velocityBusinessFlagsDao != null) {
      return _velocityBusinessFlagsDao;
    } else {
      synchronized(this) {
        if(_velocityBusinessFlagsDao == null) {
          _velocityBusinessFlagsDao = new VelocityBusinessFlagsDao_Impl(this);
        }
        return _velocityBusinessFlagsDao;
      }
    }
  }

  @Override
  public ServiceOrderServicesRenderedBufferDao serviceOrderServicesRenderedBufferDao() {
    if (_serviceOrderServicesRenderedBufferDao != null) {
      return _serviceOrderServicesRenderedBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderServicesRenderedBufferDao == null) {
          _serviceOrderServicesRenderedBufferDao = new ServiceOrderServicesRenderedBufferDao_Impl(this);
        }
        return _serviceOrderServicesRenderedBufferDao;
      }
    }
  }

  @Override
  public GpsBufferDao gpsBufferDao() {
    if (_gpsBufferDao != null) {
      return _gpsBufferDao;
    } else {
      synchronized(this) {
        if(_gpsBufferDao == null) {
          _gpsBufferDao = new GpsBufferDao_Impl(this);
        }
        return _gpsBufferDao;
      }
    }
  }

  @Override
  public PreferenceDao preferenceDao() {
    if (_preferenceDao != null) {
      return _preferenceDao;
    } else {
      synchronized(this) {
        if(_preferenceDao == null) {
          _preferenceDao = new PreferenceDao_Impl(this);
        }
        return _preferenceDao;
      }
    }
  }

  @Override
  public ServiceOrderChecklistReloadBufferDao serviceOrderChecklistReloadBufferDao() {
    if (_serviceOrderChecklistReloadBufferDao != null) {
      return _serviceOrderChecklistReloadBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderChecklistReloadBufferDao == null) {
          _serviceOrderChecklistReloadBufferDao = new ServiceOrderChecklistReloadBufferDao_Impl(this);
        }
        return _serviceOrderChecklistReloadBufferDao;
      }
    }
  }

  @Override
  public DriverLogsBufferDao driverLogsBufferDao() {
    if (_driverLogsBufferDao != null) {
      return _driverLogsBufferDao;
    } else {
      synchronized(this) {
        if(_driverLogsBufferDao == null) {
          _driverLogsBufferDao = new DriverLogsBufferDao_Impl(this);
        }
        return _driverLogsBufferDao;
      }
    }
  }

  @Override
  public DriverLogsCacheDao driverLogsCacheDao() {
    if (_driverLogsCacheDao != null) {
      return _driverLogsCacheDao;
    } else {
      synchronized(this) {
        if(_driverLogsCacheDao == null) {
          _driverLogsCacheDao = new DriverLogsCacheDao_Impl(this);
        }
        return _driverLogsCacheDao;
      }
    }
  }

  @Override
  public DriverLogsEmailLaterBufferDao driverLogsEmailLaterBufferDao() {
    if (_driverLogsEmailLaterBufferDao != null) {
      return _driverLogsEmailLaterBufferDao;
    } else {
      synchronized(this) {
        if(_driverLogsEmailLaterBufferDao == null) {
          _driverLogsEmailLaterBufferDao = new DriverLogsEmailLaterBufferDao_Impl(this);
        }
        return _driverLogsEmailLaterBufferDao;
      }
    }
  }

  @Override
  public ServiceRouteDbDao serviceRouteDbDao() {
    if (_serviceRouteDbDao != null) {
      return _serviceRouteDbDao;
    } else {
      synchronized(this) {
        if(_serviceRouteDbDao == null) {
          _serviceRouteDbDao = new ServiceRouteDbDao_Impl(this);
        }
        return _serviceRouteDbDao;
      }
    }
  }

  @Override
  public AdvanceFormTagDao advanceFormTagDao() {
    if (_advanceFormTagDao != null) {
      return _advanceFormTagDao;
    } else {
      synchronized(this) {
        if(_advanceFormTagDao == null) {
          _advanceFormTagDao = new AdvanceFormTagDao_Impl(this);
        }
        return _advanceFormTagDao;
      }
    }
  }

  @Override
  public MultiRouteDao multiRouteDao() {
    if (_multiRouteDao != null) {
      return _multiRouteDao;
    } else {
      synchronized(this) {
        if(_multiRouteDao == null) {
          _multiRouteDao = new MultiRouteDao_Impl(this);
        }
        return _multiRouteDao;
      }
    }
  }
}
