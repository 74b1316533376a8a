/*
 * Implements the shared component settings as a mutable bean that CommandImpl and
 * ContextButtonImpl extend. It stores display text and icons, submission flags, popup window size,
 * card options, progress settings, a rule set and an id. Each of these has a plain getter, and
 * most have a setter. The copy constructor reads every field from any Component through its
 * getters, and the subclasses' copy methods rely on it. Equality and hashing cover only a subset
 * of the fields. paramString builds the debug text that subclasses extend.
 */
package com.lantato.tvc.core.gui.menubar.impl;

import com.lantato.tvc.commons.lang.ObjectUtils;
import com.lantato.tvc.core.gui.common.RowSelectType;
import com.lantato.tvc.core.gui.menubar.Component;
import com.lantato.tvc.core.gui.menubar.ComponentRules;

import java.io.Serializable;

public abstract class ComponentImpl implements Component, Cloneable, Serializable
{

	private static final long serialVersionUID = 1L;

	private String href;

	private String image;
	
	private String fontIcon;

	private String label;

	private String alt;

	private String targetLocation;

	private boolean openPopup;

	private boolean popupModal;

	/**
	 * The popup height starts at 600 and the width at 700. Both are compared in equals and mixed
	 * into hashCode.
	 */
	private int windowHeight	=	600;

	private int windowWidth		=	700;
	
	private boolean submitForm;

	private boolean submitOID;
	
	private boolean submitParentOID;

	private RowSelectType rowSelectType;

	private String confirmMessage;

	/**
	 * Starts at -1 and, like the window size, takes part in both equality and hashing.
	 */
	private int maxLabelDisplayLength	=	-1;
	
	private String name;
        
        private boolean showProgress;

        private String progressMessage;

		private boolean openCard;

		private String cardTitle;

		private String cardID;

		private boolean cardReloadable;

		private String cardLoadScript;

		private int cardWidth;
	
		/**
		 * The copy constructor stores the rules object it receives from the source as is, so a
		 * copy made from another ComponentImpl shares that object. The rules take no part in
		 * equals or hashCode.
		 */
		private ComponentRules componentRules;
	
		private String id;

	public ComponentImpl() {}

        /**
         * Reads through getters rather than fields, so any Component implementation can be the
         * source. Because getRowSelectType never returns null, the copy holds NONE where the
         * source field was null. openCard is assigned directly, so setOpenCard's side effect does
         * not run, and targetLocation comes from the source unchanged.
         */
        public ComponentImpl(Component other) {
            
		this.href					=		other.getHref();
		this.image					=		other.getImage();
		this.fontIcon				=		other.getFontIcon();
		this.label					=		other.getLabel();
		this.alt					=		other.getAlt();
		this.targetLocation			=		other.getTargetLocation();
		this.openPopup				=		other.getOpenPopup();
		this.popupModal				=		other.isPopupModal();
		this.windowHeight			=		other.getWindowHeight();
		this.windowWidth			=		other.getWindowWidth();
		this.submitForm				=		other.getSubmitForm();
		this.submitOID				=		other.getSubmitOID();
		this.submitParentOID		=		other.getSubmitParentOID();
		this.rowSelectType			=		other.getRowSelectType();
		this.confirmMessage			=		other.getConfirmMessage();
		this.maxLabelDisplayLength	=		other.getMaxLabelDisplayLength();
		this.cardID					=		other.getCardID();
		this.cardTitle				=		other.getCardTitle();
		this.cardReloadable			=		other.getCardReloadable();
		this.cardLoadScript			=		other.getCardLoadScript();
		this.cardWidth				=		other.getCardWidth();
		this.openCard				=		other.getOpenCard();
		this.componentRules			=		other.getComponentRules();
		this.showProgress			=		other.getShowProgress();
		this.progressMessage		=		other.getProgressMessage();
		this.id						=		other.getId();
		this.name					=		other.getName();
		
    }

	
	public String getId() {
		return id;
	}

	public ComponentRules getComponentRules() {
		return componentRules;
	}
	
	
	public String getConfirmMessage() {
		return this.confirmMessage;
	}

	public void setConfirmMessage(String confirmMessage) {
		this.confirmMessage = confirmMessage;
	}

	public boolean isPopupModal() {
		return this.popupModal;
	}

	public void setPopupModal(boolean popupModal) {
		this.popupModal = popupModal;
	}

	/**
	 * Reports null as NONE, while equals and hashCode still work on the raw field.
	 */
	public RowSelectType getRowSelectType() {
		return this.rowSelectType == null ? RowSelectType.NONE : this.rowSelectType;
	}

	public void setRowSelectType(RowSelectType rowSelectType) {
		this.rowSelectType = rowSelectType;
	}

	public boolean getSubmitOID() {
		return this.submitOID;
	}

	public void setSubmitOID(boolean submitOID) {
		this.submitOID = submitOID;
	}

	public boolean getSubmitParentOID() {
		return this.submitParentOID;
	}

	public void setSubmitParentOID(boolean submitParentOID) {
		this.submitParentOID = submitParentOID;
	}

	public boolean getSubmitForm() {
		return this.submitForm;
	}

	public void setSubmitForm(boolean submitForm) {
		this.submitForm = submitForm;
	}

	public String getTargetLocation() {
		return this.targetLocation;
	}

	public void setTargetLocation(String targetLocation) {
		this.targetLocation = targetLocation;
	}

	public int getWindowHeight() {
		return this.windowHeight;
	}

	public void setWindowHeight(int windowHeight) {
		this.windowHeight = windowHeight;
	}

	public int getWindowWidth() {
		return this.windowWidth;
	}

	public void setWindowWidth(int windowWidth) {
		this.windowWidth = windowWidth;
	}

	public String getAlt() {
		return this.alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public String getHref() {
		return this.href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

    public void setProgressMessage(String progressMessage) {
        this.progressMessage = progressMessage;
    }

    public String getProgressMessage() {
        return progressMessage;
    }

    public boolean getShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
	
	/**
	 * XORs the hashes of the nine non-null reference fields. Each boolean adds one of two bit
	 * values (1/2, 4/8, 16/32, 64/128). The XOR of window height, window width and max label
	 * length is mixed in last. Every field read here is also compared in equals. Example: with
	 * only defaults, 1^2^8^32^128 = 171 and 600^700^-1 = -229, which gives a hash of -80. Because
	 * the three ints are XORed together, swapping height and width does not change the hash.
	 */
	public int hashCode()
	{
		int h = 1;

		if (this.href != null) {
			h ^= this.href.hashCode();
		}
		if (this.image != null) {
			h ^= this.image.hashCode();
		}
		if (this.label != null) {
			h ^= this.label.hashCode();
		}
		if (this.alt != null) {
			h ^= this.alt.hashCode();
		}
		if (this.targetLocation != null) {
			h ^= this.targetLocation.hashCode();
		}
		if (this.rowSelectType != null) {
			h ^= this.rowSelectType.hashCode();
		}
		if (this.confirmMessage != null) {
			h ^= this.confirmMessage.hashCode();
		}
		if (this.name != null) {
			h ^= this.name.hashCode();
		}
		if (this.progressMessage != null) {
			h ^= this.progressMessage.hashCode();
		}

		h ^= (this.popupModal ? 1 : 2);
		h ^= (this.submitForm ? 4 : 8);
		h ^= (this.openPopup ? 16 : 32);
		h ^= (this.showProgress ? 64 : 128);

		h ^= (this.windowHeight ^ this.windowWidth ^ this.maxLabelDisplayLength);

		return h;
	}

	/**
	 * Compares the fields of any two ComponentImpl instances, whatever their subclass, and
	 * subclasses add their own checks on top. Card settings, openCard, the rules and the id are
	 * not compared, so components that differ only there are equal.
	 */
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}

		if ((o instanceof ComponentImpl))
		{
			ComponentImpl other = (ComponentImpl)o;

			if (!ObjectUtils.equals(this.href, other.href)) {
				return false;
			}
			if (!ObjectUtils.equals(this.image, other.image)) {
				return false;
			}
			if (!ObjectUtils.equals(this.fontIcon, other.fontIcon)) {
				return false;
			}
			if (!ObjectUtils.equals(this.label, other.label)) {
				return false;
			}
			if (!ObjectUtils.equals(this.alt, other.alt)) {
				return false;
			}
			if (!ObjectUtils.equals(this.targetLocation, other.targetLocation)) {
				return false;
			}
			if (!ObjectUtils.equals(this.rowSelectType, other.rowSelectType)) {
				return false;
			}
			if (!ObjectUtils.equals(this.confirmMessage, other.confirmMessage)) {
				return false;
			}
			if (!ObjectUtils.equals(this.name, other.name)) {
				return false;
			}
			if (!ObjectUtils.equals(this.progressMessage, other.progressMessage)) {
				return false;
			}

			if (this.popupModal != other.popupModal) {
				return false;
			}
			if (this.submitForm != other.submitForm) {
				return false;
			}
			if (this.submitOID != other.submitOID) {
				return false;
			}
			if (this.submitParentOID != other.submitParentOID) {
				return false;
			}
			if (this.windowHeight != other.windowHeight) {
				return false;
			}
			if (this.windowWidth != other.windowWidth) {
				return false;
			}
			if (this.openPopup != other.openPopup) {
				return false;
			}
			if (this.showProgress != other.showProgress) {
				return false;
			}
			if (this.maxLabelDisplayLength != other.maxLabelDisplayLength) {
				return false;
			}

			return true;
		}
		return false;
	}

	/**
	 * Prefixes the runtime class name, so a subclass that overrides paramString gets its own
	 * fields printed.
	 */
	public String toString() {
		return getClass().getName() + " [" + paramString() + "]";
	}

	/**
	 * Lists the fields as name=value pairs joined by commas and prints componentRules through its
	 * own toString. Subclasses append to this text, as CommandImpl does with its separator flag.
	 */
	protected String paramString() {
		return "name=" + this.name +
			", href=" + this.href +
			", image=" + this.image +
			", fontIcon=" + this.fontIcon +
			", label=" + this.label +
			", alt=" + this.alt +
			", targetLocation=" + this.targetLocation +
			", openPopup=" + this.openPopup +
			", popupModal=" + this.popupModal +
			", windowHeight=" + this.windowHeight +
			", windowWidth=" + this.windowWidth +
			", submitForm=" + this.submitForm +
			", submitOID=" + this.submitOID +
			", rowSelectType=" + this.rowSelectType +
			", confirmMessage=" + this.confirmMessage +
			", maxLabelDisplayLength=" + this.maxLabelDisplayLength +
			", showProgress=" + this.showProgress +
			", progressMessage=" + this.progressMessage +
			", openCard=" + this.getOpenCard() +
			", cardID=" + this.getCardID() + 
			", cardLoadScript=" + this.getCardLoadScript() +
			", cardTitle=" + this.getCardTitle() +
			", cardReloadable=" + this.getCardReloadable() +
			", cardWidth=" + this.getCardWidth() +
			", componentRules=" + this.componentRules + 
			", id=" + this.getId();
	}

	public boolean getOpenPopup() {
		return this.openPopup;
	}

	public void setOpenPopup(boolean openPopup) {
		this.openPopup = openPopup;
	}

	public String getImage() {
		return this.image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Returns true here; a subclass can override it to decide access.
	 */
	public boolean hasAccess() {
		return true;
	}

	public int getMaxLabelDisplayLength() {
		return this.maxLabelDisplayLength;
	}

	public void setMaxLabelDisplayLength(int maxLabelDisplayLength) {
		this.maxLabelDisplayLength = maxLabelDisplayLength;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getCardID() {
		return this.cardID;
	}

	public void setCardID(String cardID) {
		this.cardID = cardID;
	}
	
	public String getCardTitle() {
		return this.cardTitle;
	}

	public void setCardTitle(String cardTitle) {
		this.cardTitle = cardTitle;
	}

	public int getCardWidth() {
		return this.cardWidth;
	}

	public void setCardWidth(int cardWidth) {
		this.cardWidth = cardWidth;
	}
	
	public String getCardLoadScript() {
		return this.cardLoadScript;
	}

	public void setCardLoadScript(String cardLoadScript) {
		this.cardLoadScript = cardLoadScript;
	}
	
	public boolean getCardReloadable() {
		return this.cardReloadable;
	}

	public void setCardReloadable(boolean cardReloadable) {
		this.cardReloadable = cardReloadable;	
	}
	
	public boolean getOpenCard() {
		return this.openCard;
	}

	/**
	 * Turning cards on also sets the target location to "card", while turning them off leaves the
	 * target location as it was. A later setTargetLocation call can overwrite that value.
	 */
	public void setOpenCard(boolean openCard) {
		this.openCard = openCard;
		if (openCard)
			setTargetLocation("card");
	}
	
	public String getFontIcon() {
		return this.fontIcon;
	}

	public void setFontIcon(String fontIcon) {
		this.fontIcon = fontIcon;
	}
	
}
