// Offline copy of the sample site's script, served by RouteManager's route until the site's own is cached.
window.sampleSite = { offline: true };
