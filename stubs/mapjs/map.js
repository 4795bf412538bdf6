// Stand-in for the map page's JS map library (the renderer is not in the tree): the script the shipped bundle
// carries as map.js. It shows the bundle's SVG map, offers the Melvovio.Map calls the app makes and reports
// events to the app's bridge (window.MapView.jsonHandler) as {"event", "data"} JSON.
var Melvovio = {};
Melvovio.Map = (function () {
  var svg = null, debug = false;
  function send(event, data) {
    if (window.MapView) window.MapView.jsonHandler(JSON.stringify({event: event, data: data || {}}));
  }
  function station(code) { return svg ? svg.getElementById(code) : null; }
  function centre(group) {
    var c = group.querySelector('circle');
    return {x: Math.round(+c.getAttribute('cx')), y: Math.round(+c.getAttribute('cy'))};
  }
  // A route-end marker: the app names its station by the label the map shows (the station name's translation).
  function marker(id, label, fill) {
    var old = svg.getElementById('marker-' + id);
    if (old) old.remove();
    var g = Array.prototype.find.call(svg.querySelectorAll('g[id]'), function (s) { return s.textContent === label; });
    if (!g || !fill) return;
    var p = centre(g), m = document.createElementNS('http://www.w3.org/2000/svg', 'circle');
    m.setAttribute('id', 'marker-' + id); m.setAttribute('cx', p.x); m.setAttribute('cy', p.y);
    m.setAttribute('r', 10); m.setAttribute('fill', fill); m.setAttribute('class', 'overlay');
    svg.appendChild(m);
  }
  return {
    init: function (mapData) {
      document.getElementById('map').innerHTML = mapData;
      svg = document.querySelector('#map svg');
      Array.prototype.forEach.call(svg.querySelectorAll('g[id]'), function (g) {
        g.addEventListener('click', function () {
          send('station:tap', {code: g.id, coords: centre(g), alignment: ''});
        });
      });
      var box = svg.viewBox.baseVal;
      send('initialised', {width: box.width, height: box.height,
        bounds: {left: box.x, top: box.y, right: box.x + box.width, bottom: box.y + box.height}});
    },
    locateStation: function (code) {
      var g = station(code);
      if (g) send('station:locate', {code: code, coords: centre(g), alignment: ''});
    },
    getNearestStation: function (x, y, callback) {
      var best = null, bestDistance = Infinity;
      Array.prototype.forEach.call(svg.querySelectorAll('g[id]'), function (g) {
        var p = centre(g), d = Math.hypot(p.x - x, p.y - y);
        if (d < bestDistance) { bestDistance = d; best = g.id; }
      });
      if (best) callback(Date.now(), bestDistance, best);
    },
    showRoute: function (route) {
      var clusters = [], left = Infinity, top = Infinity, right = -Infinity, bottom = -Infinity;
      (route.legs || []).forEach(function (leg) {
        (leg.clusters || []).forEach(function (code) {
          var g = station(code);
          if (!g) return;
          clusters.push(code);
          var p = centre(g);
          left = Math.min(left, p.x); top = Math.min(top, p.y); right = Math.max(right, p.x); bottom = Math.max(bottom, p.y);
          g.setAttribute('class', 'route');
        });
      });
      send('map:showRoute', {bounds: {left: left, top: top, right: right, bottom: bottom}, clusters: clusters});
    },
    addMarker: function (type, code, title, withText, image) { marker(type, code, type === 'from' ? '#43A047' : '#E53935'); },
    removeMarker: function (type) { marker(type, null, null); },
    clearAllOverlays: function () {
      Array.prototype.forEach.call(svg.querySelectorAll('.overlay'), function (m) { m.remove(); });
      Array.prototype.forEach.call(svg.querySelectorAll('g.route'), function (g) { g.removeAttribute('class'); });
      send('map:clear');
    },
    clearInterchangeMarkers: function () {},
    centreMap: function () { window.scrollTo(0, 0); },
    panToPoint: function (x, y) { window.scrollTo(x - window.innerWidth / 2, y - window.innerHeight / 2); },
    scaleToAnimated: function (scale, x, y, millis) { this.panToPoint(x, y); },
    panAlongClusters: function (stops, scale) {
      if (stops.length) this.locateStation(stops[stops.length - 1].code);
      send('map:showLeg', {leg: stops.length, bounds: {}});
    },
    stopAnyAnimations: function () {},
    toggleDebug: function (enabled) { debug = enabled; send('debug'); },
    setDarkmode: function (enabled) { document.body.style.background = enabled ? '#000' : '#fff'; },
    getAPIMetaData: function (callback) { callback(Date.now(), []); }
  };
})();
