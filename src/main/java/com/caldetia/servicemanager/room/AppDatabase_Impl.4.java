package com.caldetia.servicemanager.room;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import com.caldetia.servicemanager.room.dao.AdvanceFormBufferDao;
import com.caldetia.servicemanager.room.dao.AdvanceFormBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.AdvanceFormDao;
import com.caldetia.servicemanager.room.dao.AdvanceFormDao_Impl;
import com.caldetia.servicemanager.room.dao.CombinedCustomVariableBufferDao;
import com.caldetia.servicemanager.room.dao.CombinedCustomVariableBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.DVIRAMBufferDao;
import com.caldetia.servicemanager.room.dao.DVIRAMBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.DVIRAMTemplateDao;
import com.caldetia.servicemanager.room.dao.DVIRAMTemplateDao_Impl;
import com.caldetia.servicemanager.room.dao.DVIRPMBufferDao;
import com.caldetia.servicemanager.room.dao.DVIRPMBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.DVIRPMTemplateDao;
import com.caldetia.servicemanager.room.dao.DVIRPMTemplateDao_Impl;
import com.caldetia.servicemanager.room.dao.EventStatusBufferDao;
import com.caldetia.servicemanager.room.dao.EventStatusBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.InstantMessageBufferDao;
import com.caldetia.servicemanager.room.dao.InstantMessageBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.InstantMessageDao;
import com.caldetia.servicemanager.room.dao.InstantMessageDao_Impl;
import com.caldetia.servicemanager.room.dao.MandatoryRouteBufferDao;
import com.caldetia.servicemanager.room.dao.MandatoryRouteBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.MandatoryRouteDao;
import com.caldetia.servicemanager.room.dao.MandatoryRouteDao_Impl;
import com.caldetia.servicemanager.room.dao.RouteEventBufferDao;
import com.caldetia.servicemanager.room.dao.RouteEventBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ScheduledStopDao;
import com.caldetia.servicemanager.room.dao.ScheduledStopDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderCodBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderCodBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderCustomerEmailBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderCustomerEmailBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderDeclineSurveyBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderDeclineSurveyBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderDocBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderDocBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderEventBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderEventBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderFormBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderFormBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderFormTemplateDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderFormTemplateDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderImageBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderImageBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderNoteBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderNoteBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderSignatureBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderSignatureBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderSurveyBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderSurveyBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.ServiceOrderSurveyLaterBufferDao;
import com.caldetia.servicemanager.room.dao.ServiceOrderSurveyLaterBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.TrackServiceBufferDao;
import com.caldetia.servicemanager.room.dao.TrackServiceBufferDao_Impl;
import com.caldetia.servicemanager.room.dao.VerifyAgeBufferDao;
import com.caldetia.servicemanager.room.dao.VerifyAgeBufferDao_Impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supplies the DAO instances for AppDatabase. Every DAO getter below follows one pattern: on the
 * first call it creates the matching _Impl, passing this database, and every later call returns
 * that same instance. Unchecked and deprecation warnings are silenced for the whole class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Every DAO field is volatile because the getters read it outside any lock. Without volatile, a
  // thread on the unlocked fast path could see a non-null reference to a DAO whose constructor
  // writes it cannot yet see. Each field stays null until its getter is first called, and is never
  // reset afterwards.
  private volatile ServiceOrderNoteBufferDao _serviceOrderNoteBufferDao;

  private volatile ServiceOrderImageBufferDao _serviceOrderImageBufferDao;

  private volatile ServiceOrderDocBufferDao _serviceOrderDocBufferDao;

  private volatile ScheduledStopDao _scheduledStopDao;

  private volatile InstantMessageBufferDao _instantMessageBufferDao;

  private volatile TrackServiceBufferDao _trackServiceBufferDao;

  private volatile InstantMessageDao _instantMessageDao;

  private volatile ServiceOrderSignatureBufferDao _serviceOrderSignatureBufferDao;

  private volatile ServiceOrderEventBufferDao _serviceOrderEventBufferDao;

  private volatile ServiceOrderFormBufferDao _serviceOrderFormBufferDao;

  private volatile ServiceOrderFormTemplateDao _serviceOrderFormTemplateDao;

  private volatile DVIRAMBufferDao _dVIRAMBufferDao;

  private volatile DVIRPMBufferDao _dVIRPMBufferDao;

  private volatile DVIRAMTemplateDao _dVIRAMTemplateDao;

  private volatile DVIRPMTemplateDao _dVIRPMTemplateDao;

  private volatile CombinedCustomVariableBufferDao _combinedCustomVariableBufferDao;

  private volatile ServiceOrderCodBufferDao _serviceOrderCodBufferDao;

  private volatile ServiceOrderSurveyBufferDao _serviceOrderSurveyBufferDao;

  private volatile EventStatusBufferDao _eventStatusBufferDao;

  private volatile RouteEventBufferDao _routeEventBufferDao;

  private volatile ServiceOrderSurveyLaterBufferDao _serviceOrderSurveyLaterBufferDao;

  private volatile ServiceOrderDeclineSurveyBufferDao _serviceOrderDeclineSurveyBufferDao;

  private volatile MandatoryRouteDao _mandatoryRouteDao;

  private volatile MandatoryRouteBufferDao _mandatoryRouteBufferDao;

  private volatile ServiceOrderCustomerEmailBufferDao _serviceOrderCustomerEmailBufferDao;

  private volatile AdvanceFormDao _advanceFormDao;

  private volatile AdvanceFormBufferDao _advanceFormBufferDao;

  private volatile VerifyAgeBufferDao _verifyAgeBufferDao;

  // Returns no auto-migrations, so Room applies none from here. Schema version changes rely on
  // whatever migrations or fallback the database builder is given. The autoMigrationSpecs map is
  // never read.
  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // A new list is built on every call, so a caller that adds to it changes nothing kept by this
    // object.
    List<Migration> autoMigrations = new ArrayList<Migration>();
    return autoMigrations;
  }

  // An empty set means the builder is never required to supply an AutoMigrationSpec class for this
  // database.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // A new set is built on every call, as with the migration list above.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Lazily creates the note buffer DAO at most once per database instance. Several threads may
  // call this at once, and all of them receive the same instance. The other getters repeat this
  // logic for their own field.
  @Override
  public ServiceOrderNoteBufferDao serviceOrderNoteBufferDao() {
    // Fast path: once the field is set, the lock is skipped entirely, so repeat calls cost one
    // volatile read.
    if (_serviceOrderNoteBufferDao != null) {
      return _serviceOrderNoteBufferDao;
    } else {
      // The lock is this database object, shared by every getter here and by any other code that
      // synchronizes on it. So first-time creation of different DAOs is serialized, even though
      // each DAO has its own field.
      synchronized(this) {
        // The field is checked again under the lock because two threads can both see null at the
        // fast-path check. Without this check the second thread would build another instance and
        // overwrite the first, and callers could end up holding different DAOs.
        if(_serviceOrderNoteBufferDao == null) {
          _serviceOrderNoteBufferDao = new ServiceOrderNoteBufferDao_Impl(this);
        }
        // The field is read and returned inside the lock, so the caller gets the instance this
        // block created or the one an earlier holder of the lock stored.
        return _serviceOrderNoteBufferDao;
      }
    }
  }

  @Override
  public ServiceOrderImageBufferDao serviceOrderImageBufferDao() {
    if (_serviceOrderImageBufferDao != null) {
      return _serviceOrderImageBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderImageBufferDao == null) {
          _serviceOrderImageBufferDao = new ServiceOrderImageBufferDao_Impl(this);
        }
        return _serviceOrderImageBufferDao;
      }
    }
  }

  @Override
  public ServiceOrderDocBufferDao serviceOrderDocBufferDao() {
    if (_serviceOrderDocBufferDao != null) {
      return _serviceOrderDocBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderDocBufferDao == null) {
          _serviceOrderDocBufferDao = new ServiceOrderDocBufferDao_Impl(this);
        }
        return _serviceOrderDocBufferDao;
      }
    }
  }

  @Override
  public ScheduledStopDao scheduledStopDao() {
    if (_scheduledStopDao != null) {
      return _scheduledStopDao;
    } else {
      synchronized(this) {
        if(_scheduledStopDao == null) {
          _scheduledStopDao = new ScheduledStopDao_Impl(this);
        }
        return _scheduledStopDao;
      }
    }
  }

  @Override
  public InstantMessageBufferDao instantMessageBufferDao() {
    if (_instantMessageBufferDao != null) {
      return _instantMessageBufferDao;
    } else {
      synchronized(this) {
        if(_instantMessageBufferDao == null) {
          _instantMessageBufferDao = new InstantMessageBufferDao_Impl(this);
        }
        return _instantMessageBufferDao;
      }
    }
  }

  @Override
  public TrackServiceBufferDao trackServiceBufferDao() {
    if (_trackServiceBufferDao != null) {
      return _trackServiceBufferDao;
    } else {
      synchronized(this) {
        if(_trackServiceBufferDao == null) {
          _trackServiceBufferDao = new TrackServiceBufferDao_Impl(this);
        }
        return _trackServiceBufferDao;
      }
    }
  }

  @Override
  public InstantMessageDao instantMessageDao() {
    if (_instantMessageDao != null) {
      return _instantMessageDao;
    } else {
      synchronized(this) {
        if(_instantMessageDao == null) {
          _instantMessageDao = new InstantMessageDao_Impl(this);
        }
        return _instantMessageDao;
      }
    }
  }

  @Override
  public ServiceOrderSignatureBufferDao serviceOrderSignatureBufferDao() {
    if (_serviceOrderSignatureBufferDao != null) {
      return _serviceOrderSignatureBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderSignatureBufferDao == null) {
          _serviceOrderSignatureBufferDao = new ServiceOrderSignatureBufferDao_Impl(this);
        }
        return _serviceOrderSignatureBufferDao;
      }
    }
  }

  @Override
  public ServiceOrderEventBufferDao serviceOrderEventBufferDao() {
    if (_serviceOrderEventBufferDao != null) {
      return _serviceOrderEventBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderEventBufferDao == null) {
          _serviceOrderEventBufferDao = new ServiceOrderEventBufferDao_Impl(this);
        }
        return _serviceOrderEventBufferDao;
      }
    }
  }

  @Override
  public ServiceOrderFormBufferDao serviceOrderFormBufferDao() {
    if (_serviceOrderFormBufferDao != null) {
      return _serviceOrderFormBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderFormBufferDao == null) {
          _serviceOrderFormBufferDao = new ServiceOrderFormBufferDao_Impl(this);
        }
        return _serviceOrderFormBufferDao;
      }
    }
  }

  @Override
  public ServiceOrderFormTemplateDao serviceOrderFormTemplateDao() {
    if (_serviceOrderFormTemplateDao != null) {
      return _serviceOrderFormTemplateDao;
    } else {
      synchronized(this) {
        if(_serviceOrderFormTemplateDao == null) {
          _serviceOrderFormTemplateDao = new ServiceOrderFormTemplateDao_Impl(this);
        }
        return _serviceOrderFormTemplateDao;
      }
    }
  }

  // The AM and PM buffer DAOs each have their own field and lock check, so creating one never
  // creates the other.
  @Override
  public DVIRAMBufferDao dvirAMBufferDao() {
    if (_dVIRAMBufferDao != null) {
      return _dVIRAMBufferDao;
    } else {
      synchronized(this) {
        if(_dVIRAMBufferDao == null) {
          _dVIRAMBufferDao = new DVIRAMBufferDao_Impl(this);
        }
        return _dVIRAMBufferDao;
      }
    }
  }

  @Override
  public DVIRPMBufferDao dvirPMBufferDao() {
    if (_dVIRPMBufferDao != null) {
      return _dVIRPMBufferDao;
    } else {
      synchronized(this) {
        if(_dVIRPMBufferDao == null) {
          _dVIRPMBufferDao = new DVIRPMBufferDao_Impl(this);
        }
        return _dVIRPMBufferDao;
      }
    }
  }

  // The template DAOs are cached apart from the matching buffer DAOs, so dvirAMTemplateDao and
  // dvirAMBufferDao return different objects.
  @Override
  public DVIRAMTemplateDao dvirAMTemplateDao() {
    if (_dVIRAMTemplateDao != null) {
      return _dVIRAMTemplateDao;
    } else {
      synchronized(this) {
        if(_dVIRAMTemplateDao == null) {
          _dVIRAMTemplateDao = new DVIRAMTemplateDao_Impl(this);
        }
        return _dVIRAMTemplateDao;
      }
    }
  }

  @Override
  public DVIRPMTemplateDao dvirPMTemplateDao() {
    if (_dVIRPMTemplateDao != null) {
      return _dVIRPMTemplateDao;
    } else {
      synchronized(this) {
        if(_dVIRPMTemplateDao == null) {
          _dVIRPMTemplateDao = new DVIRPMTemplateDao_Impl(this);
        }
        return _dVIRPMTemplateDao;
      }
    }
  }

  @Override
  public CombinedCustomVariableBufferDao combinedCustomVariableBufferDao() {
    if (_combinedCustomVariableBufferDao != null) {
      return _combinedCustomVariableBufferDao;
    } else {
      synchronized(this) {
        if(_combinedCustomVariableBufferDao == null) {
          _combinedCustomVariableBufferDao = new CombinedCustomVariableBufferDao_Impl(this);
        }
        return _combinedCustomVariableBufferDao;
      }
    }
  }

  @Override
  public ServiceOrderCodBufferDao serviceOrderCodBufferDao() {
    if (_serviceOrderCodBufferDao != null) {
      return _serviceOrderCodBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderCodBufferDao == null) {
          _serviceOrderCodBufferDao = new ServiceOrderCodBufferDao_Impl(this);
        }
        return _serviceOrderCodBufferDao;
      }
    }
  }

  @Override
  public ServiceOrderSurveyBufferDao serviceOrderSurveyBufferDao() {
    if (_serviceOrderSurveyBufferDao != null) {
      return _serviceOrderSurveyBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderSurveyBufferDao == null) {
          _serviceOrderSurveyBufferDao = new ServiceOrderSurveyBufferDao_Impl(this);
        }
        return _serviceOrderSurveyBufferDao;
      }
    }
  }

  @Override
  public EventStatusBufferDao eventStatusBufferDao() {
    if (_eventStatusBufferDao != null) {
      return _eventStatusBufferDao;
    } else {
      synchronized(this) {
        if(_eventStatusBufferDao == null) {
          _eventStatusBufferDao = new EventStatusBufferDao_Impl(this);
        }
        return _eventStatusBufferDao;
      }
    }
  }

  @Override
  public RouteEventBufferDao routeEventBufferDao() {
    if (_routeEventBufferDao != null) {
      return _routeEventBufferDao;
    } else {
      synchronized(this) {
        if(_routeEventBufferDao == null) {
          _routeEventBufferDao = new RouteEventBufferDao_Impl(this);
        }
        return _routeEventBufferDao;
      }
    }
  }

  @Override
  public ServiceOrderSurveyLaterBufferDao serviceOrderSurveyLaterBufferDao() {
    if (_serviceOrderSurveyLaterBufferDao != null) {
      return _serviceOrderSurveyLaterBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderSurveyLaterBufferDao == null) {
          _serviceOrderSurveyLaterBufferDao = new ServiceOrderSurveyLaterBufferDao_Impl(this);
        }
        return _serviceOrderSurveyLaterBufferDao;
      }
    }
  }

  @Override
  public ServiceOrderDeclineSurveyBufferDao serviceOrderDeclineSurveyBufferDao() {
    if (_serviceOrderDeclineSurveyBufferDao != null) {
      return _serviceOrderDeclineSurveyBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderDeclineSurveyBufferDao == null) {
          _serviceOrderDeclineSurveyBufferDao = new ServiceOrderDeclineSurveyBufferDao_Impl(this);
        }
        return _serviceOrderDeclineSurveyBufferDao;
      }
    }
  }

  // mandatoryRouteDao and mandatoryRouteBufferDao below are separate instances with separate
  // fields. Obtaining one does not create the other.
  @Override
  public MandatoryRouteDao mandatoryRouteDao() {
    if (_mandatoryRouteDao != null) {
      return _mandatoryRouteDao;
    } else {
      synchronized(this) {
        if(_mandatoryRouteDao == null) {
          _mandatoryRouteDao = new MandatoryRouteDao_Impl(this);
        }
        return _mandatoryRouteDao;
      }
    }
  }

  @Override
  public MandatoryRouteBufferDao mandatoryRouteBufferDao() {
    if (_mandatoryRouteBufferDao != null) {
      return _mandatoryRouteBufferDao;
    } else {
      synchronized(this) {
        if(_mandatoryRouteBufferDao == null) {
          _mandatoryRouteBufferDao = new MandatoryRouteBufferDao_Impl(this);
        }
        return _mandatoryRouteBufferDao;
      }
    }
  }

  @Override
  public ServiceOrderCustomerEmailBufferDao serviceOrderCustomerEmailBufferDao() {
    if (_serviceOrderCustomerEmailBufferDao != null) {
      return _serviceOrderCustomerEmailBufferDao;
    } else {
      synchronized(this) {
        if(_serviceOrderCustomerEmailBufferDao == null) {
          _serviceOrderCustomerEmailBufferDao = new ServiceOrderCustomerEmailBufferDao_Impl(this);
        }
        return _serviceOrderCustomerEmailBufferDao;
      }
    }
  }

  // advanceFormDao and advanceFormBufferDao are likewise cached independently of each other.
  @Override
  public AdvanceFormDao advanceFormDao() {
    if (_advanceFormDao != null) {
      return _advanceFormDao;
    } else {
      synchronized(this) {
        if(_advanceFormDao == null) {
          _advanceFormDao = new AdvanceFormDao_Impl(this);
        }
        return _advanceFormDao;
      }
    }
  }

  @Override
  public AdvanceFormBufferDao advanceFormBufferDao() {
    if (_advanceFormBufferDao != null) {
      return _advanceFormBufferDao;
    } else {
      synchronized(this) {
        if(_advanceFormBufferDao == null) {
          _advanceFormBufferDao = new AdvanceFormBufferDao_Impl(this);
        }
        return _advanceFormBufferDao;
      }
    }
  }

  @Override
  public VerifyAgeBufferDao verifyAgeBufferDao() {
    if (_verifyAgeBufferDao != null) {
      return _verifyAgeBufferDao;
    } else {
      synchronized(this) {
        if(_verifyAgeBufferDao == null) {
          _verifyAgeBufferDao = new VerifyAgeBufferDao_Impl(this);
        }
        return _verifyAgeBufferDao;
      }
    }
  }
}
